/*
 * Builds one main-screen page per video catalog, picking the fragment type by comparing the
 * catalog code case-insensitively, with a generic catalog list for any other code. The stored
 * lists are handed to the pages as they are. When hasWifi is false, the hero, announcer and
 * teaching pages get empty lists instead, while the hot-videos page always receives the full
 * lists.
 */
package com.cydatix.lolvideo.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cydatix.lolvideo.listener.OnExitListener;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.model.Bulletin;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.model.RecordFilter;
import com.cydatix.lolvideo.model.VideoCatalog;
import com.cydatix.lolvideo.ui.fragment.AboutUsFragment;
import com.cydatix.lolvideo.ui.fragment.AnnouncerListFragment;
import com.cydatix.lolvideo.ui.fragment.HeroListFragment;
import com.cydatix.lolvideo.ui.fragment.HotVideoListFragment;
import com.cydatix.lolvideo.ui.fragment.TeachVideoListFragment;
import com.cydatix.lolvideo.ui.fragment.VideoCatalogListFragment;
import com.cydatix.lolvideo.utils.CommonUtils;

import java.util.ArrayList;

public class MainPagerAdapter extends BaseFragmentPagerAdapter {
	private ArrayList<Bulletin> mBulletins;
	private ArrayList<LolHero> mHeros;
	private ArrayList<RecordFilter> mFilters;
	private ArrayList<Announcer> mAnnouncers;
	private ArrayList<VideoCatalog> mCatalogs;
	private OnExitListener mOnExit;
	private int mBulletinHeight;
	private boolean mHasWifi;

	public MainPagerAdapter(FragmentManager fm, ArrayList<Bulletin> bulletins,
			ArrayList<VideoCatalog> catalogs, ArrayList<LolHero> heros,
			ArrayList<RecordFilter> filters, ArrayList<Announcer> announcers,
			int bulletinHeight, OnExitListener onExit, boolean hasWifi) {
		super(fm);

		this.mBulletins = bulletins;
		this.mHeros = heros;
		this.mFilters = filters;
		this.mAnnouncers = announcers;
		this.mCatalogs = catalogs;
		this.mOnExit = onExit;
		this.mBulletinHeight = bulletinHeight;
		this.mHasWifi = hasWifi;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		// Positions run from 0 to getCount()-1, so mCatalogs must be non-null whenever a page is
		// requested.
		VideoCatalog catalog = mCatalogs.get(position);
		if (catalog == null) {
			return null;
		}

		if (VideoCatalog.CODE_HOT_VIDEOS.equalsIgnoreCase(catalog.code)) {
			fragment = new HotVideoListFragment(mBulletins, mCatalogs, mHeros,
					mAnnouncers, mBulletinHeight, position, mOnExit);
		} else if (VideoCatalog.CODE_HEROS.equalsIgnoreCase(catalog.code)) {
			// The filters are narrowed with the type key "heros" here, and with "video" for the
			// teaching page below.
			fragment = new HeroListFragment(position,
					mHasWifi ? mHeros : new ArrayList<LolHero>(),
					mHasWifi ? CommonUtils.getTypesOfFilters(mFilters,
							"heros")
							: new ArrayList<RecordFilter>());
		} else if (VideoCatalog.CODE_ANNOUNCERS.equalsIgnoreCase(catalog.code)) {
			fragment = new AnnouncerListFragment(position,
					mHasWifi ? mAnnouncers : new ArrayList<Announcer>());
		} else if (VideoCatalog.CODE_ABOUT_US.equalsIgnoreCase(catalog.code)) {
			fragment = new AboutUsFragment();
		} else if (VideoCatalog.CODE_TEACH_VIDEO.equalsIgnoreCase(catalog.code)) {
			fragment = new TeachVideoListFragment(catalog, position,
					mHasWifi ? CommonUtils.getTypesOfFilters(mFilters,
							"video")
							: new ArrayList<RecordFilter>());
		} else {
			fragment = new VideoCatalogListFragment(catalog, position);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// A null catalog list counts as zero pages.
		return mCatalogs == null ? 0 : mCatalogs.size();
	}
}
