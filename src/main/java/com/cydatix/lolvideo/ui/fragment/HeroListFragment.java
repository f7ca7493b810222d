/*
 * A hero face grid with a collapsible filter list above it. Filters come from the constructor or
 * from a response's "filters" array. Picking a filter sets mFilter, which getDataUrl adds to every
 * request, and the list reloads from the start. onSelected drops the filter and reloads the full
 * list.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnPageChangeListener;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.model.RecordFilter;
import com.cydatix.lolvideo.ui.adapter.AddAllSupportedArrayAdapter;
import com.cydatix.lolvideo.ui.adapter.HeroFaceListAdapter;
import com.cydatix.lolvideo.ui.adapter.RecordFilterAdapter;
import com.cydatix.lolvideo.ui.view.ExpandableView;
import com.cydatix.lolvideo.ui.view.MoreListView;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.Logger;
import com.cydatix.lolvideo.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HeroListFragment extends DataListFragment<LolHero> implements OnPageChangeListener {

	public static final String EXTRA_FLAG = "flag";

	private static final String TAG = HeroListFragment.class.getName();

	private ExpandableView mExpView;
	private MoreListView mFilterView;
	private RecordFilterAdapter mFilterAdapter;
	private int groupId;
	private ArrayList<LolHero> mHeros;
	private ArrayList<RecordFilter> mFilters;
	private RecordFilter mFilter;

	/**
	 * The filter comes from the tapped view's tag, and views without one are ignored. For example,
	 * with filter A active, tapping A clears it and tapping B switches to B.
	 */
	private View.OnClickListener onFilterItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RecordFilter filter = (RecordFilter) v.getTag();
			if (filter != null) {
				Logger.debug(TAG, "Chosen filter -> %s", filter.toString());

				if (mFilter != null && mFilter.equals(filter)) {
					mFilter = null;
				} else {
					mFilter = filter;
				}
				// Paging is reset, then onRefresh clears the list and reloads with the new filter.
				// Passing null is accepted because the base class ignores the refresh view
				// argument.
				getPage().clear();
				onRefresh(null);
			}
		}
	};

	/**
	 * Group 0 and empty lists, so data and filters come from the first response.
	 */
	public HeroListFragment() {
		this(0, new ArrayList<LolHero>(), new ArrayList<RecordFilter>());
	}

	public HeroListFragment(int groupId, ArrayList<LolHero> data,
			ArrayList<RecordFilter> filters) {
		this.groupId = groupId;
		this.mHeros = data;
		this.mFilters = filters;
	}

	@Override
	protected View inflateView(LayoutInflater inflater) {
		// The base class looks up the list, header and status views in this same layout, so
		// hero_list_fragment must contain their ids. A null filter list is swapped for an empty
		// one.
		View view = inflater.inflate(R.layout.hero_list_fragment, null);

		mExpView = (ExpandableView) view.findViewById(R.id.filter);
		mFilterAdapter = new RecordFilterAdapter(getActivity(),
				R.layout.filter_item, mFilters == null ? new ArrayList<RecordFilter>()
						: mFilters);
		mExpView.setContentView(R.layout.filter_list);
		mFilterView = (MoreListView) mExpView.findViewById(R.id.more_list);
		mFilterView.setOnItemClickListener(onFilterItemClick);
		mFilterView.setAdapter(mFilterAdapter);
		return view;
	}

	@Override
	public void updateUI(ArrayList<LolHero> data) {
		super.updateUI(data);
		// Once data arrives, an empty filter adapter is refilled from mFilters, which convertData
		// may just have set.
		if (mFilterAdapter.getCount() == 0) {
			mFilterAdapter.clear();
			mFilterAdapter.addAll(mFilters);
			mFilterView.setAdapter(mFilterAdapter);
		}
	}

	@Override
	protected ArrayList<LolHero> convertData(JSONObject data)
			throws JSONException {
		// The "filters" array is optional; when present it replaces the current filter list.
		if (data.has("filters")) {
			mFilters = CommonUtils
					.convert2FiltersList(data.getJSONArray("filters"));
		}
		return CommonUtils.convert2HeroList(data.getJSONArray("records"));
	}

	@Override
	protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	protected String getDataUrl() {
		// Adds the current filter to the request, or null when none is chosen.
		return UrlUtils.getHerosUrl(getPage().loaded, getResources()
				.getInteger(R.integer.faceLoadPerPage), mFilter);
	}

	@Override
	protected AddAllSupportedArrayAdapter<LolHero> createListAdapter(Context context) {
		return new HeroFaceListAdapter(context, R.layout.hero_face, mHeros,
				getResources().getInteger(R.integer.facePerRow), groupId);
	}

	/**
	 * Does nothing unless a filter is set. Otherwise it clears the filter and its selection,
	 * collapses the panel and reloads the unfiltered list.
	 */
	@Override
	public void onSelected() {
		if (mFilter != null) {
			mFilter = null;
			mFilterView.clearSelectedItem();
			mExpView.collapse();
			onRefresh(null);
		}
	}

	@Override
	public void onExit() {

	}
}
