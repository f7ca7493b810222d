package com.cydatix.lolvideo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.Bulletin;
import com.cydatix.lolvideo.utils.ViewUtils;

public class AdFragment extends Fragment {
	
	private Bulletin mBulletin;
	private Object mGroupId;
	
	/**
	 * The framework re-creates fragments through the no-arg constructor; that leaves the bulletin
	 * and group id null.
	 */
	public AdFragment() {
		this(null, null);
	}
	
	public AdFragment(Bulletin ad, Object groupId) {
		this.mBulletin = ad;
		this.mGroupId = groupId;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView view = (ImageView) inflater.inflate(R.layout.bulletin_view, null);
		ViewUtils.loadImage(mBulletin.snapshot1, mBulletin.snapshot, view, mGroupId);
		// The tag holds the bulletin, for click handlers that read it from the view.
		view.setTag(mBulletin);
		return view;
	}
}
