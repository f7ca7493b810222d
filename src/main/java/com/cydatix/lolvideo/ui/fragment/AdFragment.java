/*
 * Shows one Bulletin as a single image. The bulletin is kept in the fragment arguments so it is
 * still there after the framework re-creates the fragment, and it is set as the image view's tag.
 */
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
	
	private static final String ARG_BULLETIN = "bulletin";
	
	private Bulletin mBulletin;
	private Object mGroupId;
	
	/**
	 * The framework re-creates fragments through the no-arg constructor and hands back the saved
	 * arguments, which hold the bulletin; the group id stays null.
	 */
	public AdFragment() {
		this(null, null);
	}
	
	/**
	 * Only the bulletin goes into the arguments as a Parcelable; the group id lives only in the
	 * field.
	 */
	public AdFragment(Bulletin ad, Object groupId) {
		this.mBulletin = ad;
		this.mGroupId = groupId;
		Bundle args = new Bundle();
		args.putParcelable(ARG_BULLETIN, ad);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the bulletin back from the arguments, so the field is also filled after a
		// re-creation that went through the no-arg constructor.
		mBulletin = getArguments().getParcelable(ARG_BULLETIN);
		ImageView view = (ImageView) inflater.inflate(R.layout.bulletin_view, null);
		ViewUtils.loadImage(mBulletin.snapshot1, mBulletin.snapshot, view, mGroupId);
		// Code that reads the view's tag gets the bulletin shown here.
		view.setTag(mBulletin);
		return view;
	}
}
