/*
 * Renders each video comment with the video_comment layout, filling in username, content and time
 * and reusing the recycled view when one is given.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.VideoComment;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.util.List;

public class VideoCommentAdapter extends AddAllSupportedArrayAdapter<VideoComment> {
	private static final String TAG = VideoCommentAdapter.class
			.getSimpleName();

	public VideoCommentAdapter(Context context, List<VideoComment> objects) {
		super(context, R.layout.video_comment, objects);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoComment comment = getItem(position);
		if (comment == null) {
			Log.i(TAG, "No item found in position -> " + position);
			convertView = null;
		} else {
			// The cast requires any recycled view to be a video_comment row, whose root is a
			// RelativeLayout.
			RelativeLayout container = (RelativeLayout) convertView;
			if (container == null) {
				LayoutInflater li = LayoutInflater.from(getContext());
				container = (RelativeLayout) li.inflate(R.layout.video_comment,
						null);
			}
			ViewUtils.loadText(R.id.username, container, comment.username);
			ViewUtils.loadText(R.id.content, container, comment.content);
			ViewUtils.loadText(R.id.time, container, comment.time);

			// The view is written back so the same variable is returned in both branches.
			convertView = container;
		}
		return convertView;
	}

}
