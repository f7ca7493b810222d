/*
 * Lists videos related to the one the host activity is showing, paging through results that are
 * queried by that video's tags and id.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnVideoChangeListener;
import com.cydatix.lolvideo.listener.OnVideoClick;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.utils.UrlUtils;

public class RelativeVideoFragment extends VideoListFragment {

	private OnVideoChangeListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnVideoChangeListener, or this cast throws
		// ClassCastException on attach.
		listener = (OnVideoChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Without a current video no view is created, so no list loads and getDataUrl is never
		// asked for a missing video.
		if (listener.getVideo() == null) {
			return view;
		} else {
			view = super.onCreateView(inflater, container, savedInstanceState);
			setOnItemClickListener(OnVideoClick.getInstance());
			return view;
		}
	}

	@Override
	protected String getDataUrl() {
		VideoUnit video = listener.getVideo();
		// The offset is the number of videos already loaded, and the limit is the per-page
		// setting.
		return UrlUtils.buildRelativeQueryString(video.tags, video.id, getPage().loaded, getResources().getInteger(R.integer.videoLoadPerPage));
	}
}
