/*
 * Lays out Announcer items in rows through RowArrayAdapter, building each cell from the layout id
 * given to the constructor. A cell shows the announcer's name and face, is tagged with its
 * Announcer, and sends clicks to the shared OnAnnouncerClick instance.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnAnnouncerClick;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *  高手列表适配器
 */
public class AnnouncerListAdapter extends RowArrayAdapter<Announcer> {

	private Object mGroupId;
	private int mLayoutId;

	public AnnouncerListAdapter(Context context, int resId, List<Announcer> objects, int itemsPerRow, Object groupId) {
		// A null list is replaced by an empty one, so the adapter always has a list to fill.
		super(context, R.layout.video_snapshot, objects == null ? new ArrayList<Announcer>() : objects, itemsPerRow, 
				getBaseWidth(context, itemsPerRow), 
				0, 
				true);
		this.loader = ImageLoader.getInstance();
		mGroupId = groupId;
		mLayoutId = resId;
	}

	private static int getBaseWidth(Context context, int itemsPerRow) {
		int winWidth = ViewUtils.getWindowWidth(context);
		// Window width minus two horizontal paddings, e.g. 1080 - 30 - 20 = 1030 pixels.
		return winWidth - context.getResources().getDimensionPixelSize(R.dimen.heroListPaddingLeft) - 
				context.getResources().getDimensionPixelSize(R.dimen.heroPaddingLeft);
	}

	@Override
	protected View getPerView(int pos, View view, ViewGroup parent) {
		Announcer ann = getItem(pos);
		if (ann == null)
			return null;
		
		ViewGroup layout = (ViewGroup) view;
		LayoutInflater li = AndroidUtils.getLayoutInflater(getContext());
		if (layout == null) {
			// Inflated only when no view is supplied; otherwise the given cell is reused.
			layout = (ViewGroup) li.inflate(mLayoutId, null);
		}
		
		ViewUtils.loadText(R.id.announcerName, layout, ann.name);
		ImageView img = (ImageView) layout.findViewById(R.id.announcerFace);
		// The placeholder is set first, so a reused cell does not keep the previous face while the
		// image loader fills in the new one.
		img.setImageResource(R.drawable.nopic);
		displayImage(ann.face1, ann.face, img, mGroupId);
		// The tag is how the shared click listener knows which announcer was chosen.
		layout.setTag(ann);
		layout.setOnClickListener(OnAnnouncerClick.getInstance());
		
		return layout;
	}
}
