/*
 * Home screen with a tab pager built from the lists and the bulletin height that the launcher
 * passes as intent extras. A single-thread scheduler ticks every ten seconds and, while the pager
 * is not paused, posts a runnable to the main thread that calls the registered ad-rolling
 * listener. The pause flag follows the selected tab, so rolling runs only on the home tab. Tab
 * changes also stop and reload the image loads tagged for each tab. Back asks for confirmation and
 * then plays a screen-off animation before the app exits.
 */
package com.cydatix.lolvideo.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.OnExitListener;
import com.cydatix.lolvideo.listener.OnTabStateChangeListener;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.model.Bulletin;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.model.RecordFilter;
import com.cydatix.lolvideo.model.VideoCatalog;
import com.cydatix.lolvideo.task.CheckVersionTask;
import com.cydatix.lolvideo.ui.adapter.BaseFragmentPagerAdapter;
import com.cydatix.lolvideo.ui.adapter.MainPagerAdapter;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomePageActivity extends ViewPagerActivity implements OnExitListener, OnTabStateChangeListener {

	public static final String EXTRA_BULLETINS = "bulletins";
	public static final String EXTRA_CATALOGS = "catalogs";
	public static final String EXTRA_HEROS = "heros";
	public static final String EXTRA_ANNOUNCERS = "announcers";
	public static final String EXTRA_FILTERS = "filters";
	
	public static final String EXTRA_BULLETIN_HEIGHT = "bulletinHeight";
	
	private static final int INDEX_HOME = 0;
	
	private int mBulletinHeight;
	
	private ArrayList<Bulletin> mBulletins;
	private ArrayList<VideoCatalog> mCatalogs;
	private ArrayList<LolHero> mHeros;
	private ArrayList<Announcer> mAnnouncers;
	private ArrayList<RecordFilter> mFilters;
	
	private OnAdRollingListener mOnAdRolling;
	private ScheduledExecutorService mScheduler;
	private ImageLoader mLoader;
	private Handler mHandler = new Handler();
	
	/**
	 * This runs on the main thread through mHandler; the scheduler thread only posts it, so the
	 * listener may touch views.
	 */
	private Runnable adRollingRunner = new Runnable() {
		@Override
		public void run() {
			if (mOnAdRolling != null) mOnAdRolling.onRoll();
		}
	};
	
	public interface OnAdRollingListener {
		void onRoll();
	}
	
	/**
	 * Only one listener is kept: a later call replaces the earlier one, and null stops the rolling
	 * callbacks.
	 */
	public void setOnAdRolling(OnAdRollingListener listener) {
		mOnAdRolling = listener;
	}

	@Override
	protected void initMenus() {
		super.initMenus();
		
		enablePersonalCenter();
		enableSearch();
	}

	@Override
	protected void initTabs(LinearLayout tabContainer) {
		setTitle(R.string.hotestVideos);
		
		// Catalogs are null when the launcher opened home without extras; then no tabs are added
		// and none is selected.
		if (mCatalogs != null) {
			for (int i = 0; i < mCatalogs.size(); i++) {
				View tab = newTab(mCatalogs.get(i).name, i);
				tabContainer.addView(tab);
			}
			doSelectCatalog(0);
		}
	}
	
	@Override
	protected void doInit(Intent intent) {
		super.doInit(intent);
		
		// Each list is null if its extra is missing.
		mBulletins = intent.getParcelableArrayListExtra(EXTRA_BULLETINS);
		mCatalogs = intent.getParcelableArrayListExtra(EXTRA_CATALOGS);
		mHeros = intent.getParcelableArrayListExtra(EXTRA_HEROS);
		mAnnouncers = intent.getParcelableArrayListExtra(EXTRA_ANNOUNCERS);
		mFilters = intent.getParcelableArrayListExtra(EXTRA_FILTERS);
		setOnTabStateChange(this);
		
		Resources res = getResources();
		int height = intent.getIntExtra(
				EXTRA_BULLETIN_HEIGHT, res.getDimensionPixelSize(R.dimen.adPagerHeight));
		mBulletinHeight = height;
		
		// The scheduler is created before startAdRollingTask, which schedules on it, and onDestroy
		// shuts it down.
		mScheduler = Executors.newSingleThreadScheduledExecutor();
		mLoader = ImageLoader.getInstance();
		startAdRollingTask();
		new CheckVersionTask(this, false).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from a screen opened on the home tab (onExit paused it), rolling goes on there.
		setPaused(getPager().getCurrentItem() != INDEX_HOME);
	}

	@Override
	protected void onDestroy() {
		// The rolling ticks end with the home page.
		mScheduler.shutdown();
		super.onDestroy();
	}

	@Override
	public void onUnselect(View v, Fragment fragment) {
		// Stops the image loads tagged with this tab, so a tab that is no longer shown does not
		// keep loading.
		mLoader.stop(v.getTag(), true);
	}

	@Override
	public void onSelect(View v, Fragment fragment) {
		Object tag = v.getTag();
		mLoader.reload(tag);
		
		// INDEX_HOME is boxed to an Integer, so this is false only when the tab's tag is the
		// Integer 0; a tag of any other type keeps rolling paused.
		boolean paused = !tag.equals(INDEX_HOME);
		setPaused(paused);
	}

	@Override
	protected BaseFragmentPagerAdapter createPagerAdapter() {
		FragmentManager fm = getSupportFragmentManager();
		boolean wifi = AndroidUtils.hasWifi(this);
		return new MainPagerAdapter(
				fm, mBulletins, mCatalogs, mHeros, mFilters, mAnnouncers, 
				mBulletinHeight, this, wifi);
	}

	@Override
	public void onBackPressed() {
		
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // Only the positive button acts; cancel just lets the dialog close.
		        switch (which) {
		        case DialogInterface.BUTTON_POSITIVE:
		            exit();
		            break;
		        }
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.quitConfirm)
			.setPositiveButton(R.string.confirm, dialogClickListener)
		    .setNegativeButton(R.string.cancel, dialogClickListener)
		    .show();
	}
	
	private void exit() {
		// The whole layout is swapped for the screen-off view, so the pager is gone while the
		// animation plays.
		setContentView(R.layout.off_tv_screen);
		
		View view = findViewById(R.id.tvScreen);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.tv_off);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Image loading stops when the animation starts; the app exits only when it ends.
				mLoader.stop();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				AndroidUtils.exitApp(HomePageActivity.this);
			}
		});
		
		view.startAnimation(anim);
	}
	
	private void startAdRollingTask() {
		// The task has zero initial delay and a fixed ten-second rate. It runs off the main
		// thread, so it only checks the pause flag and hands the work to mHandler.
		mScheduler.scheduleAtFixedRate(new Runnable() {
			
			@Override
			public void run() {
				if (!isPaused()) {
					mHandler.post(adRollingRunner);
				}
			}
		}, 0, 10, TimeUnit.SECONDS);
	}

	@Override
	public void onExit() {
		// Called when a screen is opened from home; onResume recomputes the flag from the current
		// tab.
		setPaused(true);
	}

}
