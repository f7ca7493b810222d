/*
 * Lists the episode videos supplied by the host activity, which must implement
 * OnVideoChangeListener. The whole list arrives at once, so pulling is turned off and no load
 * runs. When there are no videos the fragment returns no view.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnVideoChangeListener;
import com.cydatix.lolvideo.listener.OnVideoClick;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.adapter.VideoListAdapter;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.util.ArrayList;

public class EpisodeVideoFragment extends Fragment {

	private OnVideoChangeListener mParamListener;
	private PullToRefreshListView mListView;
	private VideoListAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with ClassCastException if the host does not implement the listener. The
		// listener is kept for onCreateView, which runs after onAttach.
		this.mParamListener = (OnVideoChangeListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		ArrayList<VideoUnit> videos = mParamListener.getEpisodeVideos();
		// A null or empty list leaves the view null, so the fragment shows nothing.
		if (videos != null && !videos.isEmpty()) {
			view = inflater.inflate(R.layout.result_list_fragment, null);
			mListView = (PullToRefreshListView) view
					.findViewById(R.id.resultList);

			mAdapter = new VideoListAdapter(inflater.getContext(),
					R.layout.video_list_item, videos);
			mListView.setAdapter(mAdapter);
			// Pull gestures are disabled because all the videos are already in hand and there are
			// no further pages.
			mListView.setMode(PullToRefreshBase.Mode.DISABLED);
			mListView.setOnItemClickListener(OnVideoClick.getInstance());
			mAdapter.notifyDataSetChanged();
			// No load runs here, so the loading text is hidden and the list shown right away.
			ViewUtils.hide(view.findViewById(R.id.loading));
			ViewUtils.show(view.findViewById(R.id.listLayout));
		}
		return view;
	}
}
