/*
 * Base for list screens that page through remote JSON results into a pull-to-refresh list. On
 * create it sets the layout through an overridable hook, wires the list and asks the subclass for
 * an adapter and an optional header; an empty adapter triggers the first load. Each load builds
 * its URL from getDataUrl and runs LoadRemoteDataTask with this class as listener. Results pass
 * through onDataLoaded, which records the total and advances the shared Pagination, and then
 * through updateUI, which appends them. Pulling down resets the list and paging, and pulling up
 * fetches the next page.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnLoadRemoteDataListener;
import com.cydatix.lolvideo.listener.OnVideoClick;
import com.cydatix.lolvideo.model.IdentifiableModel;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.task.LoadRemoteDataTask;
import com.cydatix.lolvideo.ui.adapter.AddAllSupportedArrayAdapter;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataListActivity<T extends IdentifiableModel> extends MainActivity 
	implements OnLoadRemoteDataListener<ArrayList<T>>, 
	PullToRefreshBase.OnRefreshListener2<ListView>,
	PullToRefreshBase.OnRefreshListener<ScrollView> {
	
	private static final String TAG = DataListActivity.class.getSimpleName();
	
	private PullToRefreshListView listView;
	private FrameLayout header;
	private LinearLayout listLayout;
	private TextView loading;
	private TextView noRecord;
	
	private AddAllSupportedArrayAdapter<T> adapter;
	
	private ImageLoader loader;
	private Handler handler = new Handler();
	/**
	 * Shared paging state: total comes from the response's count field, and loaded counts the
	 * items received so far, which subclasses use as the offset of the next request.
	 */
	private Pagination page = new Pagination();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loader = ImageLoader.getInstance();
		setListContentView();
		
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		header = (FrameLayout) findViewById(R.id.listHeader);
		noRecord = (TextView) findViewById(R.id.noRecord);
		
		listView = (PullToRefreshListView) findViewById(R.id.resultList);
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) this);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(OnVideoClick.getInstance());
		
		adapter = createListAdapter();
		// This can start the first load while still inside onCreate, so a subclass's getDataUrl
		// must work from the intent before the subclass's own onCreate body runs.
		setListAdapter(adapter);
		
		loading = (TextView) findViewById(R.id.loading);
		
		View view = onCreateHeader(getLayoutInflater());
		if (view != null) header.addView(view);
		header.setVisibility(view != null ? View.VISIBLE : View.GONE);
	}

	protected void setListContentView() {
		setContentView(R.layout.result_list);
	}
	
	protected void setListAdapter(AddAllSupportedArrayAdapter<T> adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
		
		adapter.notifyDataSetChanged();
		
		if (adapter.getCount() == 0) {
			Intent intent = getIntent();
			loadData(intent);
		} else {
			// Items already in a prefilled adapter count as loaded, so the next page request
			// starts after them instead of fetching them again.
			page.loaded += adapter.getItemCount();
			noRecord(false);
		}
	}

	protected void noRecord(boolean noRecord) {
		ViewUtils.setVisible(loading, false);
		ViewUtils.setVisible(listLayout, !noRecord);
		ViewUtils.setVisible(this.noRecord, noRecord);
		// noRecord is called on both outcomes, so it also ends the pull-to-refresh indicator.
		listView.onRefreshComplete();
	}

	protected void loadData(Intent intent) {
		// Pending image loads are stopped before each fetch.
		loader.stop();

		String url = getDataUrl();
		if (TextUtils.isEmpty(url)) url = intent.getDataString();
		LoadRemoteDataTask<ArrayList<T>> task = new LoadRemoteDataTask<ArrayList<T>>(this, url, 
				handler, CommonUtils.getSearchCache(this));
		task.execute();
	}

	protected Pagination getPage() {
		return page;
	}
	
	@Override
	public ArrayList<T> onDataLoaded(JSONObject obj) throws JSONException {
		page.total = obj.getInt("count");
		// A zero count ends here with null, which updateUI shows as the no-record view; loaded is
		// left unchanged.
		if (page.total == 0) return null;
		
		ArrayList<T> results = convertData(obj);
		page.loaded += results.size();
		return results;
	}
	
	protected void clearList() {
		adapter.clear();
		page.clear();
		adapter.notifyDataSetChanged();
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	@Override
	public void onDataLoadFailed() {
		Log.e(TAG, "download data failed");
	}

	@Override
	public void updateUI(ArrayList<T> result) {
		if (result == null || result.isEmpty()) {
			// An empty page with a non-zero total still falls through and shows the list.
			if (page.total == 0) {
				noRecord(true);
				return;
			}
		}
		
		noRecord(false);
		// Once the page reports nothing more, only pull-down stays enabled, so pulling up cannot
		// ask past the end.
		if (!page.hasMore()) listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		adapter.addAll(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		adapter.clear();
		page.clear();
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		loadData(getIntent());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(getIntent());
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The scroll-view refresh reuses the list reset and completes its indicator at once,
		// without waiting for the load.
		onPullDownToRefresh(null);
		refreshView.onRefreshComplete();
	}
	
	protected abstract String getDataUrl();
	
	protected abstract ArrayList<T> convertData(JSONObject obj) throws JSONException;
	
	protected abstract AddAllSupportedArrayAdapter<T> createListAdapter();
	
	protected abstract View onCreateHeader(LayoutInflater inflater);

}
