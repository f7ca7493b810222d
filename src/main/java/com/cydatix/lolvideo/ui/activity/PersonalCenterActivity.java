/*
 * Personal center screen with three tabs (cache, favorites, history) whose pages come from
 * PersonalCenterPagerAdapter. doInit sets the layout, which through the base setContentView runs
 * initMenus and adds the back button.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.widget.LinearLayout;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.ui.adapter.BaseFragmentPagerAdapter;
import com.cydatix.lolvideo.ui.adapter.PersonalCenterPagerAdapter;

public class PersonalCenterActivity extends ViewPagerActivity {
	@Override
	protected void initMenus() {
		super.initMenus();
		enableBack();
	}

	@Override
	protected void doInit(Intent intent) {
		setContentView(R.layout.personal_center);
	}

	@Override
	protected void initTabs(LinearLayout tabContainer) {
		// Tabs are added in the same order as their page positions.
		tabContainer.addView(newTab(R.string.myCache, PersonalCenterPagerAdapter.POS_CACHE));
		tabContainer.addView(newTab(R.string.myFavorite, PersonalCenterPagerAdapter.POS_FAV));
		tabContainer.addView(newTab(R.string.myHistory, PersonalCenterPagerAdapter.POS_HIST));

		// The cache tab is selected first.
		doSelectCatalog(PersonalCenterPagerAdapter.POS_CACHE);
		setViewTitle(R.drawable.pc_title);
	}

	@Override
	protected BaseFragmentPagerAdapter createPagerAdapter() {
		return new PersonalCenterPagerAdapter(getSupportFragmentManager());
	}
}
