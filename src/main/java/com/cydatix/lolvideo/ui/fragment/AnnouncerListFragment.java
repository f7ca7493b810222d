/*
 * A DataListFragment for announcers. It requests pages from the announcers URL, using the number
 * of items loaded so far as the offset, and reads the "records" array of each response. It has no
 * header and shows the results through an AnnouncerListAdapter laid out in rows.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.ui.adapter.AddAllSupportedArrayAdapter;
import com.cydatix.lolvideo.ui.adapter.AnnouncerListAdapter;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.UrlUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncerListFragment extends DataListFragment<Announcer> {
	
	public static final String EXTRA_FLAG = "flag";
	
	private int mGroupId;
	private ArrayList<Announcer> mAnnouncers;
	
	/**
	 * Starts with group 0 and an empty list, so the base fragment begins loading as soon as its
	 * view is created.
	 */
	public AnnouncerListFragment() {
		this(0, new ArrayList<Announcer>());
	}
	
	/**
	 * A non-empty list makes the base fragment skip the first request and count those items as
	 * already loaded.
	 */
	public AnnouncerListFragment(int groupId, ArrayList<Announcer> announcers) {
		this.mGroupId = groupId;
		this.mAnnouncers = announcers;
	}
	
	@Override
	protected View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.announcer_list_fragment, null);
	}
	
	@Override
	protected ArrayList<Announcer> convertData(JSONObject data) throws JSONException {
		return CommonUtils.convert2AnnouncerList(data.getJSONArray("records"));
	}

	@Override
	protected View onCreateHeader(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	protected String getDataUrl() {
		// The offset is the count of items loaded so far, and the page size comes from a resource.
		// For example, with 40 items loaded the next request starts at 40.
		return UrlUtils.getAnnouncersUrl(getPage().loaded, getResources().getInteger(R.integer.faceLoadPerPage));
	}

	@Override
	protected AddAllSupportedArrayAdapter<Announcer> createListAdapter(Context context) {
		return new AnnouncerListAdapter(context, R.layout.announcer_face, mAnnouncers, getResources().getInteger(R.integer.facePerRow), mGroupId);
	}
}
