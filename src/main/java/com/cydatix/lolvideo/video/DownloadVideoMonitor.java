/*
 * Callbacks a download worker uses to reload a video's record, record written bytes, set the
 * video's state, and save, finish or drop its task.
 */
package com.cydatix.lolvideo.video;

import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.MyTask;

public interface DownloadVideoMonitor {

	CacheVideo loadVideo(Long id);

	/**
	 * increment is the byte count from one write, added to the video's running total.
	 */
	void updateDownloadSize(Long videoId, long increment);

	void updateVideoState(CacheVideo video, int state);

	void taskFinished(MyTask task);

	void updateTask(MyTask task);

	void removeTask(MyTask task);
}
