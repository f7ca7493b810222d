package com.cydatix.lolvideo.video;

import android.content.Context;

import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.MyTask;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handle a special type of video to gain its download information and play
 * url
 */
public interface VideoHandler {

	/**
	 * Prepare download details for a video request record.
	 * <p>
	 * This method will create download tasks if the video is splitted into
	 * segments and assemble the segment download tasks as playlist.
	 * </p>
	 */
	CacheVideo prepareDownload(final JSONObject record,
			final CacheVideo video, final Context ctx);

	/**
	 * Create tasks for a video request record
	 */
	ArrayList<MyTask> createTasks(final JSONObject record,
			final CacheVideo video, final Context ctx);

	/**
	 * Get the play url of a video record
	 */
	VideoUrls getVideoUrl(final JSONObject record, final String defaultUrl);
}
