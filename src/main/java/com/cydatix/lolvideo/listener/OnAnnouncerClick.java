/*
 * A single shared click handler that reads the Announcer stored as the clicked view's tag and
 * passes it, with the view's context, to CommonUtils to open the announcer screen.
 */
package com.cydatix.lolvideo.listener;

import android.view.View;

import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.utils.CommonUtils;

public class OnAnnouncerClick implements View.OnClickListener {
	private static OnAnnouncerClick instance;

	public static final OnAnnouncerClick getInstance() {
		if (instance == null) {
			instance = new OnAnnouncerClick();
		}
		return instance;
	}

	private OnAnnouncerClick() {

	}

	@Override
	public void onClick(View v) {
		CommonUtils.startViewAnnouncerActivity(v.getContext(),
				(Announcer) v.getTag());
	}

}
