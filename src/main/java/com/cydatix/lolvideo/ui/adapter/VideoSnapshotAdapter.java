/*
 * Binds each VideoUnit to a snapshot tile in a row-based adapter: the tile shows the view count,
 * the update date, the title and a snapshot image. The video is stored as the tile's tag, and one
 * shared click listener is set on every tile. The group id given to the constructor is passed
 * along with each image request.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnVideoClick;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoSnapshotAdapter extends RowArrayAdapter<VideoUnit> {

	private Object mGroupId;

	public VideoSnapshotAdapter(Context context, List<VideoUnit> objects,
			int itemsPerRow, Object groupId) {
		// A null list is swapped for an empty one, so the superclass is never handed null.
		super(context, R.layout.video_snapshot, (objects == null ? new ArrayList<VideoUnit>()
				: objects), itemsPerRow, 0, 0, true);
		this.mGroupId = groupId;
	}

	@Override
	protected View getPerView(int pos, View convertView, ViewGroup parent) {
		ViewGroup layout = (ViewGroup) convertView;
		LayoutInflater inflater = AndroidUtils.getLayoutInflater(getContext());
		// A recycled view is reused as is, and a new tile is inflated only when none is passed in.
		if (layout == null) {
			layout = (ViewGroup) inflater.inflate(R.layout.video_snapshot,
					null);
		}

		VideoUnit video = getItem(pos);
		ViewUtils.loadText(R.id.browseCount, layout,
				getContext().getString(R.string.browseCount, NumberFormat.getInstance().format(video.hits)));
		ViewUtils.loadText(R.id.uploadDate, layout,
				getContext().getString(R.string.updatedAt, ViewUtils.formatDate(video.updatedAt)));
		ViewUtils.loadText(R.id.videoTitle, layout, video.title);

		ImageView img = (ImageView) layout.findViewById(R.id.videoSnapshot);
		displayImage(video.snapshot1, video.snapshot, img, mGroupId);
		// The tile keeps its own video as its tag, because the same listener instance from
		// OnVideoClick.getInstance() is set on every tile.
		layout.setTag(video);
		layout.setOnClickListener(OnVideoClick.getInstance());
		return layout;
	}

}
