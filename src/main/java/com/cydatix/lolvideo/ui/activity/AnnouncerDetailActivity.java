/*
 * Shows the video list of one announcer, passed as a parcelable extra of the launching intent, on
 * the paged list screen of its parent classes. The title carries the announcer's name. Each page
 * request is built from the announcer's id, the number of videos already loaded and the per-page
 * resource value. A new intent whose action is this class name swaps in the new announcer and
 * restarts the list.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.model.Pagination;
import com.cydatix.lolvideo.utils.UrlUtils;

public class AnnouncerDetailActivity extends VideoUnitListActivity {
	
	public static final String EXTRA_ANNOUNCER = "announcer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		handleNewIntent(intent);
	}

	@Override
	protected void setListContentView() {
		setContentView(R.layout.announcer_video_list);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		String name = AnnouncerDetailActivity.class.getName();
		if (intent == null || name.equals(intent.getAction())) {
			setIntent(intent);
			handleNewIntent(intent);
			// The list and its paging start again for the new announcer.
			clearList();
			loadData(intent);
		}
	}

	private void handleNewIntent(Intent intent) {
		Announcer announcer = intent.getParcelableExtra(EXTRA_ANNOUNCER);
		setAnnouncerTitle(announcer.name);
	}

	private void setAnnouncerTitle(String name) {
		TextView title = (TextView) getTitleView();
		String titleValue = getString(R.string.announcerVideoTitle, name);
		title.setText(titleValue);
	}
	
	@Override
	protected String getDataUrl() {
		Intent intent = getIntent();
		Announcer announcer = intent.getParcelableExtra(EXTRA_ANNOUNCER);
		
		Pagination page = getPage();
		// page.loaded is the offset: with 20 videos already shown, the next pull-up asks for
		// videos from 20 on.
		return UrlUtils.getAnnouncerUrl(announcer.id, 
			page.loaded, getResources().getInteger(R.integer.videoLoadPerPage));
	}
}
