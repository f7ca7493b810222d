/*
 * Base class for pull-to-refresh lists that are filled page by page from JSON. onCreateView builds
 * the views and asks the subclass for its adapter. setListAdapter then either counts preloaded
 * items or starts loadData. Each load runs a LoadRemoteDataTask with this fragment as its
 * listener: onDataLoaded parses the response and updates the Pagination, and updateUI appends the
 * rows. Pulling down clears everything and starts again, and pulling up requests the next page.
 * Subclasses build their URLs from getPage().loaded.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnLoadRemoteDataListener;
import com.cydatix.lolvideo.model.IdentifiableModel;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.task.LoadRemoteDataTask;
import com.cydatix.lolvideo.ui.adapter.AddAllSupportedArrayAdapter;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.Logger;
import com.cydatix.lolvideo.utils.ValidationUtils;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataListFragment<T extends IdentifiableModel> extends Fragment
			implements OnLoadRemoteDataListener<ArrayList<T>>, PullToRefreshBase.OnRefreshListener2<ListView>, PullToRefreshBase.OnRefreshListener<ScrollView> {
	
	public static final String EXTRA_DATA_URL = "dataUrl";
	
	private static final String TAG = DataListFragment.class.getSimpleName();

	/**
	 * Created along with the fragment and handed to every load task.
	 */
	private Handler handler = new Handler();
	private Object mGroupId;	// 让ImageLoader根据这个Object，来暂停和开启相关的加载
	private TextView mLoadingTextView, mNoRecordTextView;
	private LinearLayout mListLayout;
	private PullToRefreshListView mListView;
	private FrameLayout mHeaderLayout;
	private AddAllSupportedArrayAdapter<T> mAdapter;
	/**
	 * Holds the loaded and total counts. It is replaced in onCreateView and cleared on pull-down.
	 */
	private Pagination mPage;
	private ImageLoader mLoader;
	private LoadRemoteDataTask<ArrayList<T>> mTask;
	
	/**
	 * This constructor leaves the group id null, so a pull-down stops all image loads, not just
	 * one group.
	 */
	public DataListFragment() {
	}
	
	public DataListFragment(Object groupId) {
		this.mGroupId = groupId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new Pagination on each view creation makes the counts start from zero.
		mPage = new Pagination();
		mLoader = ImageLoader.getInstance();
		
		View view = inflateView(inflater);
		mHeaderLayout = (FrameLayout) view.findViewById(R.id.listHeader);
		
		mLoadingTextView = (TextView) view.findViewById(R.id.loading);
		mNoRecordTextView = (TextView) view.findViewById(R.id.noRecord);
		mListLayout = (LinearLayout) view.findViewById(R.id.listLayout);
		
		mListView = (PullToRefreshListView) view.findViewById(R.id.resultList);
		// The cast picks the OnRefreshListener2 overload, because the class implements both
		// listener types.
		mListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = createListAdapter(inflater.getContext());
		// Must come after mListView and mPage are set, because setListAdapter uses both.
		setListAdapter(mAdapter);
		
		View headerView = onCreateHeader(inflater, container);
		if (headerView != null) {
		    mHeaderLayout.addView(headerView);
		}
		mHeaderLayout.setVisibility(headerView != null ? View.VISIBLE : View.GONE);
		return view;
	}
	
	protected View inflateView(LayoutInflater inflater) {
	    return inflater.inflate(R.layout.result_list_fragment, null);
	}
	
	/**
	 * An empty adapter starts a load with the fragment arguments. Otherwise the adapter's item
	 * count is added to the loaded count, so the next page starts after the preloaded items, and
	 * the list is shown.
	 */
	protected void setListAdapter(AddAllSupportedArrayAdapter<T> adapter) {
		mAdapter = adapter;
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		if (adapter.getCount() == 0) {
			loadData(getArguments());
		} else {
			mPage.loaded += adapter.getItemCount();
			noRecord(false);
		}
	}
	
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}
	
	protected void loadData(Bundle args) {
		// Cancels any running task first, so only the newest request's task stays live.
		if (mTask != null && !mTask.isCancelled()) {
			mTask.cancel(true);
		}
		String url = getDataUrl();
		
		if (TextUtils.isEmpty(url) && args == null) {
			Logger.error(TAG, "No url found to load data.");
		}
		
		// The subclass URL takes priority; the EXTRA_DATA_URL argument is used only when
		// getDataUrl returns an empty value.
		if (TextUtils.isEmpty(url)) {
			url = args.getString(EXTRA_DATA_URL);
		}
		mTask = new LoadRemoteDataTask<ArrayList<T>>(this, url, handler, CommonUtils.getSearchCache(getActivity()));
		mTask.execute();
	}
	
	@Override
	public ArrayList<T> onDataLoaded(JSONObject data) throws JSONException {
		// "count" is read as the total number of records. When it is zero nothing is parsed and
		// null is returned.
		mPage.total = data.getInt("count");
		ArrayList<T> arr = null;
		
		if (mPage.total != 0) {
			arr = convertData(data);
			// The loaded count grows by the size of each page. For example, a total of 45 in pages
			// of 20 gives loaded counts of 20, 40 and 45.
			mPage.loaded += arr.size();
		}
		return arr;
	}
	
	@Override
	public void onDataLoadFailed() {
		Log.e(TAG, "load remote data error");
	}

	protected Pagination getPage() {
		return mPage;
	}

	@Override
	public void updateUI(ArrayList<T> data) {
		if (ValidationUtils.isEmpty(data) && mPage.total == 0) {
			// 没有匹配的数据
			noRecord(true);
		} else {
			noRecord(false);
			
			// When no pages are left, only pull-down stays enabled; onPullDownToRefresh turns
			// pull-up back on.
			if (!mPage.hasMore()) {
				mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			// New rows are appended to the existing ones, not put in their place.
			mAdapter.addAll(data);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * In both cases this hides the loading text and ends any running refresh animation.
	 */
	private void noRecord(boolean flag) {
		ViewUtils.setVisible(mLoadingTextView, false);
		ViewUtils.setVisible(mListLayout, !flag);
		ViewUtils.setVisible(mNoRecordTextView, flag);
		mListView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Stops only this fragment's image group when one is set, and otherwise stops all loads.
		if (mGroupId != null) {
			mLoader.stop(mGroupId, true);
		} else {
			mLoader.stop();
		}
		// The adapter and the paging are cleared before loadData, so the new URL starts again at
		// offset 0.
		mAdapter.clear();
		mPage.clear();
		loadData(getArguments());
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(getArguments());
	}
	
	/**
	 * Handles the ScrollView refresh, and subclasses also call it directly with null. It ends any
	 * refresh in progress, then does a full reload.
	 */
	@Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        mListView.onRefreshComplete();
        onPullDownToRefresh(mListView);
    }
	
	/**
	 * Subclasses parse one response page, give the page URL (an empty one falls back to the
	 * argument), build the adapter, and return a header view or null for none.
	 */
	protected abstract ArrayList<T> convertData(JSONObject data) throws JSONException;
	protected abstract String getDataUrl();
	protected abstract AddAllSupportedArrayAdapter<T> createListAdapter(Context context);
	protected abstract View onCreateHeader(LayoutInflater inflater, ViewGroup container);
}
