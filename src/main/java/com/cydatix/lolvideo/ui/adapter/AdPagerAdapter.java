/*
 * Pages through bulletins, creating one AdFragment per Bulletin with the shared group id. The page
 * count is cached in mCount, so the list should change only through clearAll or setData.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cydatix.lolvideo.model.Bulletin;
import com.cydatix.lolvideo.ui.fragment.AdFragment;

import java.util.ArrayList;

/**
 * 广告轮播图片页适配器
 */
public class AdPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Bulletin> mBulletins;
	private int mCount;
	private Object mGroupId;
	
	public AdPagerAdapter(FragmentManager fm, ArrayList<Bulletin> data, Object groupId) {
		super(fm);
		// Only the reference is stored, so clearAll empties the caller's own list.
		mBulletins = data;
		// The page count follows the data, which must be non-null.
		mCount = data.size();
		mGroupId = groupId;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void clearAll() {
		mBulletins.clear();
		mCount = 0;
	}
	
	public void setData(ArrayList<Bulletin> bulletins) {
		mBulletins = bulletins;
		mCount = bulletins.size();
	}
	
	@Override
	public Fragment getItem(int pos) {
		 // Each call builds a new fragment for the bulletin at that position.
		 return new AdFragment(mBulletins.get(pos), mGroupId);
	}
}
