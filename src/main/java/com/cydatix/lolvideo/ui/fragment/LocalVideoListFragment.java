/*
 * Base for list fragments that page through locally stored records: subclasses supply the adapter.
 * onCreateView wires a pull-to-refresh list open in both directions, routes item clicks to
 * OnVideoClick and starts a LoadLocalDataTask on the DaoSession. Results come back through
 * updateUI into addRecords, which appends rows and tracks counts in Pagination. Pulling down
 * clears everything and reloads, while pulling up fetches the next batch.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.listener.OnLoadLocalDataListener;
import com.cydatix.lolvideo.listener.OnVideoClick;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.task.LoadLocalDataTask;
import com.cydatix.lolvideo.ui.adapter.DataArrayAdapter;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.List;

public abstract class LocalVideoListFragment<T> extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, OnLoadLocalDataListener<List<T>>{
	/**
	 * Called once per onCreateView, and its result becomes the list's adapter.
	 */
	abstract DataArrayAdapter<T> createAdapter();
	abstract long getLastId(T localVideo);

	private DataArrayAdapter<T> adapter;
	private TextView summary;
	private TextView loading;
	private LinearLayout listLayout;
	private TextView noRecord;
	private PullToRefreshListView listView;
	private ImageLoader loader;
	private Handler handler = new Handler();
	private Pagination page;
	private DaoSession daoSession;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh Pagination is created on each view creation, so paging restarts with the view.
		page = new Pagination();
		loader = ImageLoader.getInstance();
		View view = inflater.inflate(R.layout.result_list_fragment, null);
		summary = (TextView)view.findViewById(R.id.summary);
		loading = (TextView)view.findViewById(R.id.loading);
		noRecord = (TextView)view.findViewById(R.id.noRecord);
		listLayout = (LinearLayout)view.findViewById(R.id.listLayout);
		
		daoSession = CommonUtils.getDaoSession(getActivity().getApplication());
		listView = (PullToRefreshListView)view.findViewById(R.id.resultList);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		setOnItemClickListener(OnVideoClick.getInstance());
		
		// The adapter is set before the first load so that addRecords has somewhere to append.
		setListAdapter(createAdapter());
		loadDataTask();
		
		return view;
	}
	
	protected void setSummary(long number) {
		if(summary != null) {
			summary.setText(getString(R.string.searchSummary, 
					NumberFormat.getInstance().format(number)));
		}
	}
	
	protected void setListAdapter(DataArrayAdapter<T> adapter) {
		this.adapter = adapter;
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}
	
	protected void addRecords(List<T> records) {
		// A total of zero shows the empty view. A null, empty or adapter-less batch removes
		// pull-up so no further pages are requested. Otherwise loaded grows by the batch size, and
		// pull-up is dropped once hasMore() reports false.
		if(page.total == 0) {
			noRecord(true);
		} else {
			noRecord(false);
			if(adapter == null || records == null || records.isEmpty()) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				page.loaded += records.size();
				setSummary(page.total);
				if(!page.hasMore()) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				adapter.addAll(records);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	protected Pagination getPage() {
		return page;
	}
	
	/**
	 * Every path through addRecords ends here, so the refresh indicator is always completed.
	 */
	protected void noRecord(boolean flag) {
		ViewUtils.setVisible(loading, false);
		ViewUtils.setVisible(listLayout, !flag);
		ViewUtils.setVisible(noRecord, flag);
		listView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pending image loads stop, rows and page counters reset, and pull-up is re-enabled before
		// the first page reloads.
		loader.stop();
		adapter.clear();
		page.clear();
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		loadDataTask();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadDataTask();
	}

	private void loadDataTask() {
		// A new task runs for each load, with this fragment as the listener that receives
		// updateUI.
		new LoadLocalDataTask<List<T>>(this, handler, daoSession).execute();
	}

	@Override
	public void updateUI(List<T> data) {
		addRecords(data);
	}

}
