/*
 * A base list screen for videos: it turns the response's "videos" array into VideoUnit rows, shows
 * them through VideoListAdapter and adds back and search to the menu.
 */
package com.cydatix.lolvideo.ui.activity;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.adapter.AddAllSupportedArrayAdapter;
import com.cydatix.lolvideo.ui.adapter.VideoListAdapter;
import com.cydatix.lolvideo.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoUnitListActivity extends
		SummaryListActivity<VideoUnit> {

	@Override
	protected ArrayList<VideoUnit> convertData(JSONObject resp)
			throws JSONException {
		// A response without a "videos" array throws a JSONException to the caller.
		JSONArray videos = resp.getJSONArray("videos");

		return CommonUtils.convertVideoData(videos);
	}

	@Override
	protected void initMenus() {
		super.initMenus();

		enableBack();
		enableSearch();
	}

	@Override
	protected AddAllSupportedArrayAdapter<VideoUnit> createListAdapter() {
		// The adapter starts empty and is filled from convertData's results.
		return new VideoListAdapter(this, R.layout.video_list_item,
				new ArrayList<VideoUnit>());
	}
}
