/*
 * Shows the video list for one catalog with an expandable filter list above it. Tapping a filter
 * stores it, clears the paging and reloads, so the data URL then carries that filter; tapping the
 * same filter again removes it. When its page is selected, any active filter is dropped, the
 * selection is cleared, the panel collapses and the list reloads. The filters come in through the
 * constructor, and after a load they are put back into the filter list for the teaching catalog if
 * it is empty.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnPageChangeListener;
import com.cydatix.lolvideo.model.RecordFilter;
import com.cydatix.lolvideo.model.VideoCatalog;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.adapter.RecordFilterAdapter;
import com.cydatix.lolvideo.ui.view.ExpandableView;
import com.cydatix.lolvideo.ui.view.MoreListView;
import com.cydatix.lolvideo.utils.UrlUtils;

import java.util.ArrayList;

public class TeachVideoListFragment extends VideoCatalogListFragment implements OnPageChangeListener{
	private VideoCatalog catalog;
	private int groupId;
	private ArrayList<RecordFilter> mFilters;
	private RecordFilter mFilter;
	private ExpandableView mExpView;
	private MoreListView mFilterView;
	private RecordFilterAdapter mFilterAdapter;// 筛选视频数据内容的适配器
	/**
	 * Keeps its own catalog and groupId because the parent's fields are private, and the filter
	 * list must not be null here because toString is called on it.
	 */
	public TeachVideoListFragment(VideoCatalog catalog, int groupId,
			ArrayList<RecordFilter> filter) {
		super(catalog, groupId);
		this.catalog = catalog;
		this.groupId = groupId;
		mFilters = filter;
		Log.i("Video_filter_kay", mFilters.toString());
	}

	@Override
	protected View inflateView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.teach_video_list_fragment, null);
		mExpView = (ExpandableView) view.findViewById(R.id.filter_video);
		// A null filter list gives an adapter with no items.
		mFilterAdapter = new RecordFilterAdapter(getActivity(),
				R.layout.filter_item,
				mFilters == null ? new ArrayList<RecordFilter>() : mFilters);
		mExpView.setContentView(R.layout.filter_list);
		mFilterView = (MoreListView) mExpView.findViewById(R.id.more_list);
		mFilterView.setOnItemClickListener(onFilterItemClick);
		mFilterView.setAdapter(mFilterAdapter);
		return view;
	}

	@Override
	public void updateUI(ArrayList<VideoUnit> data) {
		super.updateUI(data);
		// Fill the filter list if it is still empty
		if (VideoCatalog.CODE_TEACH_VIDEO.equalsIgnoreCase(catalog.code) && mFilterAdapter.getCount() == 0) {
			mFilterAdapter.clear();
			// Refills with the same list that was passed to the constructor.
			mFilterAdapter.addAll(mFilters);
		}
	}

	@Override
	protected String getDataUrl() {
		String url;
		if(catalog == null) {
			url = "";
		} else {
			// Same query as the parent's, plus the current filter, which is null when none is
			// picked.
			url = UrlUtils.buildQueryString(catalog.id, getPage().loaded, getResources().getInteger(R.integer.videoLoadPerPage),mFilter);
		}
		Log.i("video_type_kay", url);
		return url;
	}
	
	
	
	private View.OnClickListener onFilterItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RecordFilter filter = (RecordFilter) v.getTag();
			if (filter != null) {
				// Example: tapping filter A selects it, tapping A again clears it, and tapping B
				// while A is selected switches to B; the comparison uses RecordFilter.equals.
				if (mFilter != null && mFilter.equals(filter)) {
					mFilter = null;
				} else {
					mFilter = filter;
				}
				// Paging state is cleared before onRefresh, so the filtered query does not
				// continue from the old offset.
				getPage().clear();
				onRefresh(null);
			}
		}
	};



	@Override
	public void onSelected() {
		// Does nothing when no filter is set, so returning to this page causes no reload.
		if (mFilter != null) {
			mFilter = null;
			mFilterView.clearSelectedItem();
			mExpView.collapse();
			onRefresh(null);
		}
		
	}

	/**
	 * Leaving the page needs no action.
	 */
	@Override
	public void onExit() {
		
	}
	
}
