/*
 * Opens VideoDetailActivity for a clicked view or list item, taking the video id from the view's
 * tag. The tag may be a VideoUnit, a MyHist record or a MyFav record. Both click paths lead into
 * startViewDetailActivity, which first calls onExit on the context when the context implements
 * OnExitListener.
 */
package com.cydatix.lolvideo.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.model.MyFav;
import com.cydatix.lolvideo.model.MyHist;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.activity.VideoDetailActivity;
import com.cydatix.lolvideo.utils.CommonUtils;

/**
 * 跳转到播放界面的监听器
 * 
 */
public class OnVideoClick implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static OnVideoClick instance;

	public static final OnVideoClick getInstance() {
		if (instance == null) {
			instance = new OnVideoClick();
		}
		return instance;
	}

	private OnVideoClick() {

	}

	@Override
	public void onClick(View v) {
		startViewDetailActivity(v);
	}

	private void startViewDetailActivity(View view) {
		if (view != null) {
			Context ctx = view.getContext();
			OnExitListener listener = null;
			if (CommonUtils.isAssignable(ctx.getClass(), OnExitListener.class)) {
				listener = (OnExitListener) ctx;
			}
			// The exit callback and the launch run while holding a lock on the context, so
			// concurrent calls made with the same context are serialized.
			synchronized (ctx) {
				// 调用退出接口方法
				if (listener != null) {
					listener.onExit();
				}
				Intent intent = new Intent(ctx, VideoDetailActivity.class);
				// Stays 0 when the tag is null or of another type, so the detail screen then
				// receives id 0.
				long videoId = 0;
				Object unit = view.getTag();
				if (unit instanceof VideoUnit) {
					videoId = ((VideoUnit) unit).id;
				} else if (unit instanceof MyHist) {
					// 播放记录
					videoId = ((MyHist) unit).getId();
				} else if (unit instanceof MyFav) {
					// 收藏
					videoId = ((MyFav) unit).getId();
				}
				intent.putExtra(Constants.VIDEO_ID, videoId);
				// NEW_TASK lets a non-activity context start the screen; SINGLE_TOP reuses the
				// detail screen when it is already on top instead of stacking another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ctx.startActivity(intent);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the clicked row view, whose tag must carry the video; position and id are ignored.
		startViewDetailActivity(view);
	}

}
