/*
 * Comment model holding the user name, content and time as text; getId returns 0 for every
 * comment.
 */
package com.cydatix.lolvideo.model;

/**
 * 视频评论
 * 
 */
public class VideoComment implements CommonFields, IdentifiableModel {
	public static final String F_TOTALSIZE = "total";
	public static final String F_RESULTS = "results";
	public static final String F_NAME = "name";
	public static final String F_CONTENT = "content";
	public static final String F_TIME = "time";

	public String username;
	public String content;
	public String time;

	public VideoComment() {
	}

	public VideoComment(String username, String content, String time) {
		this.username = username;
		this.content = content;
		this.time = time;
	}

	/**
	 * Fills fields by position and skips missing ones: two arguments set username and content and
	 * leave time null, and extra arguments are ignored. Three separate strings resolve to the
	 * fixed three-argument constructor instead.
	 */
	public VideoComment(String... params) {
		int len = params.length;
		if (len > 0) {
			username = params[0];
		}
		if (len > 1) {
			content = params[1];
		}
		if (len > 2) {
			time = params[2];
		}
	}

	@Override
	public long getId() {
		return 0;
	}
}
