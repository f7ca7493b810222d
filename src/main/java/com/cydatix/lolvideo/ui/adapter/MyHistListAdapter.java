/*
 * Binds each history entry to a DataArrayAdapter row exactly as the favourites adapter does:
 * title, time formatted by ViewUtils.formatDateTime, and both snapshot fields passed to
 * displayImage.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.MyHist;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.util.List;

public class MyHistListAdapter extends DataArrayAdapter<MyHist> {
	public MyHistListAdapter(Context context,int viewResId,List<MyHist> objects) {
		super(context, viewResId, objects);
	}

	@Override
	protected void loadLayout(MyHist unit, View container) {
		ViewUtils.loadText(R.id.videoTitle, container, unit.getTitle());
		ViewUtils.loadText(R.id.uploadDate, container, ViewUtils.formatDateTime(unit.getTime()));
		ImageView img = (ImageView) container.findViewById(R.id.videoSnapshot);
		displayImage(unit.getSnapshot1(), unit.getSnapshot(), img);
	}
}
