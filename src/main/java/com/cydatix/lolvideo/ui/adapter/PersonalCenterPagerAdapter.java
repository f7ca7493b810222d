/*
 * Supplies the three personal-centre pages, which are cached videos, favourites and history, at
 * positions POS_CACHE, POS_FAV and POS_HIST.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cydatix.lolvideo.ui.fragment.MyCacheVideoFragment;
import com.cydatix.lolvideo.ui.fragment.MyFavListFragment;
import com.cydatix.lolvideo.ui.fragment.MyHistListFragment;

public class PersonalCenterPagerAdapter extends BaseFragmentPagerAdapter {
	public static final int POS_CACHE = 0; 
	public static final int POS_FAV = 1; 
	public static final int POS_HIST = 2;
	public PersonalCenterPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch(position) {
		case POS_FAV:
			fragment = new MyFavListFragment();
			break;
		case POS_HIST:
			fragment = new MyHistListFragment();
			break;
	    // Any position other than POS_FAV or POS_HIST, POS_CACHE included, gets the cache page, so
	    // getCount must stay 3 to match these constants.
	    default:
	    	fragment = new MyCacheVideoFragment();
	       break;
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}


}
