/*
 * Shows the title and HTML description of the host activity's current video, or no view when there
 * is none.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnVideoChangeListener;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.utils.ViewUtils;

public class VideoDescriptionFragment extends Fragment {
	
	private OnVideoChangeListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// listener is set in onAttach, which runs before onCreateView, and the host must implement
		// OnVideoChangeListener.
		VideoUnit video = listener.getVideo();
		View view = null;
		if (video == null) {
			return view;
		} else {
			// Reuses a description container already found under the parent and otherwise inflates
			// a new one, so container must be non-null here.
			view = container.findViewById(R.id.videoDescContainer);
			if (view == null) {
				view = inflater.inflate(R.layout.video_desc_view, null);
			}
			// The description is rendered as HTML and the title as plain text.
			ViewUtils.loadTextAsHtml(R.id.videoDesc, view, video.desc);
			ViewUtils.loadText(R.id.videoTitle, view, video.title);
			return view;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnVideoChangeListener) activity;
	}
}
