package com.cydatix.lolvideo.listener;

import com.cydatix.lolvideo.model.VideoUnit;

import java.util.ArrayList;

/**
 * 视频切换处理接口
 * 
 */
public interface OnVideoChangeListener {
	/**
	 * 获取视频
	 * 
	 * @return
	 */
	public VideoUnit getVideo();

	/**
	 * 获取相同剧集的视频
	 * 
	 * @return
	 */
	public ArrayList<VideoUnit> getEpisodeVideos();

}
