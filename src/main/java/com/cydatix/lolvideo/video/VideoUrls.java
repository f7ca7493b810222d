/*
 * Holds a video's play urls for up to three quality levels; fields left unset stay null.
 */
package com.cydatix.lolvideo.video;

public class VideoUrls {

	public String normalQa;
	public String highQa;
	public String superQa;

	
	public VideoUrls(){}
	
	public VideoUrls(String normalUrl, String highUrl) {
		this.normalQa = normalUrl;
		this.highQa = highUrl;
	}
	
	/**
	 * Uses the single url for both normal and high quality, leaving superQa null.
	 */
	public static VideoUrls newInstance(String url) {
		return new VideoUrls(url, url);
	}
	
}
