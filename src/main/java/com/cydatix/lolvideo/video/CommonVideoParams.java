/*
 * Holds the JSON key under which a request record carries the video's id.
 */
package com.cydatix.lolvideo.video;

public interface CommonVideoParams {

	static final String VIDEO_ID = "video_id";

}
