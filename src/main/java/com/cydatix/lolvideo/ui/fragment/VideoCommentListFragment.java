/*
 * Loads the comments on the host activity's current video from a remote comment API, ten per page,
 * and shows the total in the summary header. The video id is read from the video's params JSON.
 * Each response sets the total and advances both the page number and the loaded count, and rows
 * that fail to parse are skipped. Unlike the offset-based lists, it pages by page number.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydatix.lolvideo.listener.OnVideoChangeListener;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.model.VideoComment;
import com.cydatix.lolvideo.ui.adapter.AddAllSupportedArrayAdapter;
import com.cydatix.lolvideo.ui.adapter.VideoCommentAdapter;
import com.cydatix.lolvideo.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCommentListFragment extends SummaryListFragment<VideoComment> {

	/**
	 * The format takes the video id first and then the page number.
	 */
	private static final String YOUKU_URL_PATTERN = "http://api.3g.youku.com/videos/%s/comments?pz=10&guid=YOUR_GUID&pid=YOUR_PID&pg=%d";
	private static final String TAG = VideoCommentListFragment.class.getName();
	private OnVideoChangeListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnVideoChangeListener, or this cast throws
		// ClassCastException on attach.
		listener = (OnVideoChangeListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Without a current video no view is created, since getDataUrl reads that video's params.
		if (listener.getVideo() == null) {
			return view;
		} else {
			view = super.onCreateView(inflater, container, savedInstanceState);
			return view;
		}
	}
	
	@Override
	protected String getDataUrl() {
		// Uses page.page, which onDataLoaded increments after each response.
		return buildQueryString("youku", listener.getVideo().params, getPage().page);
	}

	@Override
	public ArrayList<VideoComment> onDataLoaded(JSONObject data) throws JSONException {
		Pagination page = getPage();
		// The total may arrive with thousands separators, so "1,234" becomes 1234, and a value
		// that is not a number throws NumberFormatException.
		page.total = Integer.parseInt(data.getString("total").replaceAll(",", ""));
		// The page number advances before the rows are converted, so the next URL asks for the
		// following page.
		page.page++;

		ArrayList<VideoComment> converted = convertData(data);
		
		// Only rows that survived conversion are counted, so skipped rows don't raise the loaded
		// total.
		page.loaded += converted.size();
		return converted;
	}
	
	private String buildQueryString(String type, String params, int page) {
		String result = null;
		try {
			JSONObject obj = new JSONObject(params);
			String videoId = obj.getString("video_id");
			result = String.format(YOUKU_URL_PATTERN, videoId, page);
		} catch (JSONException ignore) {
			Log.e(TAG, "Could not load comment data cause of error params >>> " + params);
		}
		// Null when the params are not valid JSON or have no video_id.
		return result;
	}

	@Override
	protected AddAllSupportedArrayAdapter<VideoComment> createListAdapter(Context context) {
		return new VideoCommentAdapter(getActivity(), new ArrayList<VideoComment>());
	}
	
	@Override
	protected ArrayList<VideoComment> convertData(JSONObject data) throws JSONException {
		ArrayList<VideoComment> records = new ArrayList<VideoComment>();
		JSONArray result = data.getJSONArray("results");
		for (int i = 0; i < result.length(); i++) {
			try {
				JSONObject row = result.getJSONObject(i);
				// Each row becomes a comment built from its name, content and time strings, and a
				// row that throws is logged and skipped so the rest still load.
				records.add(new VideoComment(JsonUtils.getStrings(row,
				    "name", "content", "time")));
			} catch (JSONException ignore) {
			    Log.i(TAG, "Could not load a record of comment because of json exception.", ignore);
			}
		}
		return records;
	}
}
