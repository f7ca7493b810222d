/*
 * Binds each video unit to a DataArrayAdapter row. Hit and comment counts go through
 * CommonUtils.formatNumber, the update time through ViewUtils.formatDateTime, and the snapshot
 * comes from the displayImage overload that takes the whole unit.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.util.ArrayList;

public class VideoListAdapter extends DataArrayAdapter<VideoUnit> {
	public VideoListAdapter(Context context,int viewResId,ArrayList<VideoUnit> objects) {
		super(context, viewResId,objects);
	}

	@Override
	protected void loadLayout(VideoUnit unit, View container) {
		ViewUtils.loadText(R.id.videoTitle, container, unit.title);
		ViewUtils.loadText(R.id.browseCount, container, CommonUtils
				.formatNumber(unit.hits));
		ViewUtils
				.loadText(R.id.uploadDate, container, ViewUtils
						.formatDateTime(unit.updatedAt));
		ViewUtils.loadText(R.id.commentsCount, container, CommonUtils
				.formatNumber(unit.comments));
		ImageView img = (ImageView) container.findViewById(R.id.videoSnapshot);
		displayImage(unit, img);
	}
}
