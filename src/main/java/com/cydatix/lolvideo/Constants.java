/*
 * Groups intent-extra and action keys, the cache directory name and download-state codes as
 * constants that other classes share through this interface.
 */
package com.cydatix.lolvideo;

public interface Constants {
    String CHARSET_UTF8 = "utf-8";
    String ACTION_MY_CACHE = "com.cydatix.lolvideo.activity.ACTION_CACHE_LIST";

    String VIDEO_ID = "com.cydatix.lolvideo.activity.VIDEO_ID";
    String VIDEO_URI = "com.cydatix.lolvideo.activity.VIDEO_URI";
    String VIDEO_DESC = "com.cydatix.lolvideo.activity.VIDEO_DESC";
    String VIDEO_TITLE = "com.cydatix.lolvideo.activity.VIDEO_TITLE";
    String CATALOG_ID = "com.cydatix.lolvideo.activity.CATALOG_ID";
    String TAGS = "com.cydatix.lolvideo.activity.TAGS";

    String CACHE_DIRECTORY = "cache";

    /**
     * Download states are plain int codes 0 to 5, each distinct, so they are stored and compared
     * as numbers.
     */
    int DOWNLOAD_STATE_PENDING = 0;
    int DOWNLOAD_STATE_STARTED = 1;
    int DOWNLOAD_STATE_PAUSED = 2;
    int DOWNLOAD_STATE_FAILED = 3;
    int DOWNLOAD_STATE_FINISHED = 4;
    int DOWNLOAD_STATE_PAUSED_BY_WIFI_DISCONNECT = 5;
}
