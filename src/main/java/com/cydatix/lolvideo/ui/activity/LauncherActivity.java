/*
 * Splash screen that fetches the start-up data, parses bulletins, heroes, filters, announcers and
 * catalogs with their videos, and then opens the home screen with them as intent extras. Each
 * resume starts the fetch. After parsing, if the download service is not running, pending
 * downloads are restarted on a background thread. When there are bulletins, their images are
 * loaded first, and the first to finish, or the last failure, sets the bulletin height passed to
 * home. With no bulletins, home opens with no extras at all.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.CacheVideoDao;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.listener.OnLoadRemoteDataListener;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.model.Bulletin;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.model.RecordFilter;
import com.cydatix.lolvideo.model.ResultFields;
import com.cydatix.lolvideo.model.VideoCatalog;
import com.cydatix.lolvideo.service.DownloadVideoService;
import com.cydatix.lolvideo.task.LoadRemoteDataTask;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.UrlUtils;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends MainActivity implements OnLoadRemoteDataListener<Integer>, ResultFields {
	
	private static final String TAG = LauncherActivity.class.getName();
	
	private ArrayList<Bulletin> mBulletins;
	private ArrayList<VideoCatalog> mCatalogs;
	private ArrayList<LolHero> mHeros;
	private ArrayList<Announcer> mAnnouncers;
	private ArrayList<RecordFilter> mFilters;
	
	/**
	 * Set by the first finished bulletin image, so home is opened once even though every image
	 * reports back.
	 */
	private boolean mLoaded = false;
	
	/**
	 * Bulletin images that failed or were cancelled. When none loads, home still opens, as for a
	 * null bitmap.
	 */
	private int mFailed = 0;
	
	private ImageLoadingListener scaleToFullSize = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) { }
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// Example: with three bulletins, the third failure or cancel passes a null bitmap to
			// onLoadingComplete. The count is not reset between resumes.
			if (++mFailed >= mBulletins.size()) onLoadingComplete(imageUri, view, null);
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			onLoadingFailed(imageUri, view, null);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (!mLoaded) {
				mLoaded = true;
				
				Point winSize = ViewUtils.getWindowSize(getWindowManager());
				// A null bitmap takes the window size, so the scaled height is computed from the
				// window itself.
				int x = loadedImage == null? winSize.x : loadedImage.getWidth();
				int y = loadedImage == null? winSize.y : loadedImage.getHeight();
				// Only the scaled height goes to home, as the bulletin pager height.
				Point newSize = ViewUtils.scaleTo(x, y, winSize.x, winSize.y);
				
				Intent intent = new Intent(LauncherActivity.this, HomePageActivity.class);
				intent.putParcelableArrayListExtra(HomePageActivity.EXTRA_BULLETINS, mBulletins);
				intent.putParcelableArrayListExtra(HomePageActivity.EXTRA_HEROS, mHeros);
				intent.putParcelableArrayListExtra(HomePageActivity.EXTRA_FILTERS, mFilters);
				intent.putParcelableArrayListExtra(HomePageActivity.EXTRA_ANNOUNCERS, mAnnouncers);
				intent.putParcelableArrayListExtra(HomePageActivity.EXTRA_CATALOGS, mCatalogs);
				intent.putExtra(HomePageActivity.EXTRA_BULLETIN_HEIGHT, newSize.y);
				// SINGLE_TOP makes an existing home at the top of the task receive onNewIntent
				// instead of a second copy being started.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.fullwin(getWindow());
		
		setContentView(R.layout.lancher);
	}

	@Override
	public Integer onDataLoaded(JSONObject json) throws JSONException {
		
		if (json.has(F_BULLETINS)) {
			mBulletins = CommonUtils.convert2BulletinList(json.getJSONArray(F_BULLETINS));
		}
		
		if (json.has(F_HEROS)) {
			mHeros = CommonUtils.convert2HeroList(json.getJSONArray(F_HEROS));
		}
		
		if (json.has(F_FILTERS)) {
			mFilters = CommonUtils.convert2FiltersList(json.getJSONArray(F_FILTERS));
		}

		if (json.has(F_ANNOUNCERS)) {
			mAnnouncers = CommonUtils.convert2AnnouncerList(json.getJSONArray(F_ANNOUNCERS));
		}
		
		// Catalogs are parsed only when both arrays are present, because the videos are merged
		// into the parsed catalogs.
		if (json.has(F_CATALOGS) && json.has(F_VIDEOS)) {
			mCatalogs = CommonUtils.convert2CatalogList(json.getJSONArray(F_CATALOGS));
			mCatalogs = CommonUtils.convert2CatalogVideoList(mCatalogs, json.getJSONArray(F_VIDEOS));
		}
		
		reloadDownloadService();
		// updateUI does not read this number.
		return 1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		boolean wifi = AndroidUtils.hasWifi(LauncherActivity.this);
		int videoPageSize, facePageSize;
		// Page sizes depend on Wi-Fi: with it, the per-page resource counts are used; without it,
		// the hot-video size and one row of faces.
		if (wifi) {
			videoPageSize = getResources().getInteger(R.integer.videoLoadPerPage);
			facePageSize = getResources().getInteger(R.integer.faceLoadPerPage);
		} else {
			videoPageSize = getResources().getInteger(R.integer.hotVideoSize);
			facePageSize = getResources().getInteger(R.integer.facePerRow);
		}
		
		// A null handler is passed, unlike the list screens, and the main cache is used rather
		// than the search cache.
		LoadRemoteDataTask<Integer> task = new LoadRemoteDataTask<Integer>(
				this, UrlUtils.getMainVideosUrl(videoPageSize, facePageSize), 
				null, CommonUtils.getMainCache(this));
		task.execute();
	}

	private void reloadDownloadService() {
		// This step is skipped while the service runs, so downloads are not started twice.
		if (!AndroidUtils.isServiceRunning(this, DownloadVideoService.class)) {
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					DaoSession session = CommonUtils.getDaoSession(LauncherActivity.this.getApplication());
					// Picks the videos still pending or started, that is downloads that did not
					// finish, and sends each one its start intent again.
					List<CacheVideo> videos = session.getCacheVideoDao().queryBuilder()
							.where(
									CacheVideoDao.Properties.State.in(
											Constants.DOWNLOAD_STATE_PENDING, Constants.DOWNLOAD_STATE_STARTED)).list();

					for (CacheVideo video : videos) {
						CommonUtils.startDownloadIntent(video, LauncherActivity.this);
					}
				}
			});
			// Just below normal priority, so the database query yields to the UI thread.
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			thread.start();
		}
	}

	@Override
	public void onDataLoadFailed() {
		Log.e(TAG, "parse json data with error");
	}

	@Override
	public void updateUI(Integer result) {
		// Null when the response had no bulletins array; home then gets no extras, so its lists
		// are null and it builds no catalog tabs.
		if (mBulletins == null) {
			startActivity(new Intent(this, HomePageActivity.class));
		} else {
			ImageLoader loader = ImageLoader.getInstance();
			for (Bulletin b: mBulletins) {
				// Each bulletin reports to scaleToFullSize, and whichever image finishes first
				// decides the height.
				loader.loadImage(b.snapshot, scaleToFullSize);
			}
		}
	}
}
