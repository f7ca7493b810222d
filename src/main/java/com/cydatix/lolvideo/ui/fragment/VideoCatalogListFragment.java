/*
 * Lists the videos of one catalog from a remote JSON feed, paged by the number already loaded and
 * the per-page setting. The catalog and group id come through the constructor, and without a
 * catalog the data URL is empty. The adapter is seeded with the catalog's own videos only on
 * Wi-Fi; otherwise it starts empty and waits for the network load.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.VideoCatalog;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.adapter.AddAllSupportedArrayAdapter;
import com.cydatix.lolvideo.ui.adapter.VideoSnapshotAdapter;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCatalogListFragment extends DataListFragment<VideoUnit> {
	
	private VideoCatalog catalog;
	private int groupId;
	
	/**
	 * The no-argument constructor gives a fragment with no catalog and group 0.
	 */
	public VideoCatalogListFragment() {
		this(null, 0);
	}
	
	public VideoCatalogListFragment(VideoCatalog catalog, int groupId) {
		// The group id is passed to the parent boxed as an Integer.
		super(Integer.valueOf(groupId));
		this.catalog = catalog;
		this.groupId = groupId;
	}

	@Override
	protected View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.video_catalog_list_fragment, null);
	}

	@Override
	protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
		// This list has no header.
		return null;
	}

	@Override
	protected String getDataUrl() {
		return catalog == null ? "" : UrlUtils.buildQueryString(catalog.id, getPage().loaded, getResources().getInteger(R.integer.videoLoadPerPage));
	}

	@Override
	protected ArrayList<VideoUnit> convertData(JSONObject data) throws JSONException {
		// Rows are read from the "videos" array of the response.
		return CommonUtils.convertVideoData(data.getJSONArray("videos"));
	}

	@Override
	protected AddAllSupportedArrayAdapter<VideoUnit> createListAdapter(Context context) {
		Activity act = getActivity();
		// The 2 and groupId are passed unchanged to VideoSnapshotAdapter, and a null catalog
		// always gives an empty start list.
		return new VideoSnapshotAdapter(act, AndroidUtils.hasWifi(act) && catalog != null ? catalog.videos : new ArrayList<VideoUnit>(), 2, groupId);
	}
}
