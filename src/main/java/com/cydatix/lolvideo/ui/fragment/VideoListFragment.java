/*
 * Adapts a generic summary list fragment to video items. It builds a VideoListAdapter on the
 * video_list_item layout, starting from an empty list. It turns a JSON response's "videos" array
 * into VideoUnit objects through CommonUtils, and moves a Pagination forward by the number of
 * items received.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Context;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.adapter.AddAllSupportedArrayAdapter;
import com.cydatix.lolvideo.ui.adapter.VideoListAdapter;
import com.cydatix.lolvideo.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoListFragment extends SummaryListFragment<VideoUnit> {
  
  @Override
  protected AddAllSupportedArrayAdapter<VideoUnit> createListAdapter(Context context) {
    return new VideoListAdapter(context, R.layout.video_list_item, new ArrayList<VideoUnit>());
  }
  
  /**
   * Only advances the page's loaded count by the size of the received batch, so an empty batch
   * leaves the count unchanged.
   */
  protected void loadPage(Pagination page, ArrayList<VideoUnit> data) {
    page.updateLoaded(data.size());
  }
  
  @Override
  protected ArrayList<VideoUnit> convertData(JSONObject data) throws JSONException {
    // The org.json getJSONArray call throws JSONException when "videos" is absent or not an array.
    return CommonUtils.convertVideoData(data.getJSONArray("videos"));
  }
}
