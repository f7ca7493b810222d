/*
 * Supplies three video-detail pages: description, comments, and a third page showing episodes when
 * hasEpisode is set and related videos otherwise.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cydatix.lolvideo.ui.fragment.EpisodeVideoFragment;
import com.cydatix.lolvideo.ui.fragment.RelativeVideoFragment;
import com.cydatix.lolvideo.ui.fragment.VideoCommentListFragment;
import com.cydatix.lolvideo.ui.fragment.VideoDescriptionFragment;

public class VideoDetailPagerAdapter extends BaseFragmentPagerAdapter {
	public static final int POS_DESC = 0; 
	public static final int POS_COMMENTS = 1; 
	public static final int POS_EPISODE = 2;
	/**
	 * This shares slot 2 with POS_EPISODE, since both name the same third page and hasEpisode
	 * decides which fragment fills it.
	 */
	public static final int POS_RELATIVE = 2;
	
	private boolean hasEpisode;
	
	
	public VideoDetailPagerAdapter(FragmentManager fm) {
		this(fm,false);
	}
	
	public VideoDetailPagerAdapter(FragmentManager fm,boolean hasEpisode) {
		super(fm);
		this.hasEpisode = hasEpisode;
	}
	
	public void setHasEpisode(boolean hasEpisode) {
		this.hasEpisode = hasEpisode;
		
		// The pager is told its data changed because the kind of the third page may now differ.
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch(position) {
		case POS_COMMENTS:
			fragment = new VideoCommentListFragment();
			break;
		case POS_EPISODE:
			if(this.hasEpisode) {
				fragment = new EpisodeVideoFragment();
			} else {
				fragment = new RelativeVideoFragment();
			}
			break;
	    // Any position other than POS_COMMENTS or POS_EPISODE, POS_DESC included, gets the
	    // description page.
	    default:
	    	fragment = new VideoDescriptionFragment();
	       break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
