/*
 * Shows the detail screen for one video. It fetches the video by the id in the launching intent
 * and parses the response into the video and an optional episode, recording the video in the local
 * history as it goes. It then fills the snapshot, the favorite star and the tabs. The activity is
 * handed to LoadRemoteDataTask as its listener: onDataLoaded parses the JSON and updateUI draws
 * the result, with the tab rebuild deferred through the handler. The video and episode fields are
 * the shared state read by the favorite, play and download handlers, and getVideo exposes the
 * video. Favorites, history and queued downloads are rows in three DAOs taken from one DaoSession.
 */
package com.cydatix.lolvideo.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.CacheVideoDao;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.dao.MyFavDao;
import com.cydatix.lolvideo.dao.MyHistDao;
import com.cydatix.lolvideo.listener.OnLoadRemoteDataListener;
import com.cydatix.lolvideo.listener.OnVideoChangeListener;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.Episode;
import com.cydatix.lolvideo.model.MyFav;
import com.cydatix.lolvideo.model.MyHist;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.service.DownloadVideoService;
import com.cydatix.lolvideo.task.LoadRemoteDataTask;
import com.cydatix.lolvideo.ui.adapter.BaseFragmentPagerAdapter;
import com.cydatix.lolvideo.ui.adapter.VideoDetailPagerAdapter;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.Logger;
import com.cydatix.lolvideo.utils.UrlUtils;
import com.cydatix.lolvideo.utils.ViewUtils;
import com.cydatix.lolvideo.video.VideoSourceTypeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends ViewPagerActivity implements
		OnLoadRemoteDataListener<VideoUnit>, OnVideoChangeListener {

	private static final String TAG = VideoDetailActivity.class.getSimpleName();

	/**
	 * Null until the first successful load; updateTabs builds a fresh adapter on each load.
	 */
	private VideoDetailPagerAdapter mPagerAdapter;

	private CacheVideoDao cacheDao;
	private MyHistDao histDao;
	private MyFavDao favDao;

	private VideoUnit video;
	private Episode episode;

	private View playBtn;
	private View downloadBtn;
	private ImageView snapshot;
	private FrameLayout snapshotFrame;
	private View snapshotPlay;

	private ImageLoader loader;
	/**
	 * Bound to the thread that creates the activity, so runnables posted from updateUI run there
	 * after the current work.
	 */
	private Handler handler = new Handler();

	@Override
	protected void initMenus() {
		super.initMenus();

		enableBack();
		// The right button is a toggle whose selected state stands for whether the video is a
		// favorite; loadVideoView sets it from the database after each load.
		enableRight(R.drawable.btn_fav_selector, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (video != null) {
					// Selected means the video is currently a favorite, so this click removes its
					// row by id and clears the star.
					if (isRightSelected()) {
						favDao.deleteByKey(video.id);
						changeRightSelectState(false);
						Logger.info(TAG,
								"Video[%d,%s] had been removed from favorite list",
								video.id, video.title);
						Toast.makeText(v.getContext(),
								R.string.removeFromMyFavSuccess,
								Toast.LENGTH_SHORT).show();

					} else {
						// The table is checked again so that a star out of step with the database
						// does not insert a second row; the success toast and the selected star
						// follow either way.
						if (inMyFav()) {
							Logger.info(TAG,
									"Video[%d,%s] already in my favorite list",
									video.id, video.title);
						} else {
							MyFav record = new MyFav(Long.valueOf(video.id),
									video.snapshot, video.snapshot1,
									video.snapshot2, video.title, new Date());
							favDao.insert(record);
							Logger.info(TAG,
									"Video[%d,%s] added to my favorite list",
									video.id, video.title);
						}

						Toast.makeText(v.getContext(),
								R.string.addToMyFavSuccess, Toast.LENGTH_SHORT)
								.show();

						changeRightSelectState(true);
					}
				}
			}
		});
	}

	/**
	 * Runs a raw query on the favorite table's id column and reports a match when at least one row
	 * comes back.
	 */
	private boolean inMyFav() {
		boolean inList = true;

		if (video != null) {
			String where = "where " + MyFavDao.Properties.Id.columnName
					+ " = ?";
			List<MyFav> record = favDao.queryRaw(where,
					String.valueOf(video.id));
			inList = !record.isEmpty();
		}

		return inList;
	}

	/**
	 * The parent's onCreate calls this before it looks up catBarScroll, mainPager and catsBar, so
	 * the video_detail layout must hold those views. The DAOs are fetched before loading starts
	 * because parsing writes the history.
	 */
	@Override
	protected void doInit(Intent intent) {
		setContentView(R.layout.video_detail);

		DaoSession daoSession = CommonUtils.getDaoSession(getApplication());
		cacheDao = daoSession.getCacheVideoDao();
		histDao = daoSession.getMyHistDao();
		favDao = daoSession.getMyFavDao();

		// Loading starts before the views are looked up here; its results are applied later in
		// updateUI.
		loadVideoData(getIntent());

		loader = ImageLoader.getInstance();

		playBtn = findViewById(R.id.playBtn);
		downloadBtn = findViewById(R.id.downloadBtn);
		snapshot = (ImageView) findViewById(R.id.snapshot);
		snapshotFrame = (FrameLayout) findViewById(R.id.snapshotFrame);
		snapshotPlay = findViewById(R.id.snapshotPlay);

		// bind view handlers here
		snapshotFrame.setOnClickListener(playListener);
		playBtn.setOnClickListener(playListener);
		snapshotPlay.setOnClickListener(playListener);
		downloadBtn.setOnClickListener(onDownloadClickListener);
	}

	/**
	 * 视频下载
	 */
	private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new task is built on each click. onPreExecute runs on the UI thread and does the
			// checks and the insert; doInBackground runs on a worker thread and starts the service
			// only if a row was inserted.
			new AsyncTask<Void, Void, CacheVideo>() {

				private CacheVideo cache;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					if (video != null) {
						int msgId = R.string.downloadStarted;

						// The checks run in order and the first failure picks the message. For
						// example, with no SD card and no Wi-Fi, only noSdCardMounted is shown.
						if (!AndroidUtils.isSdCardMounted()) {
							msgId = R.string.noSdCardMounted;
							Logger.warn(TAG,"No SD card mounted to this phone, operation aborted");
						} else if (!AndroidUtils.hasWifi(VideoDetailActivity.this)) {
							Logger.warn(TAG,"No wifi connected, operation aborted.");
							msgId = R.string.noWifi;
						} else {
							// The existing row is not kept in cache, so no download starts for it.
							if (cacheDao.load(video.id) != null) {
								Logger.warn(TAG,"Record already exists!");
								msgId = R.string.downloadExists;
							}
						}

						// The row is inserted only when every check passed, with both sizes 0 and
						// pending. The service is given only the id, so this row is what carries
						// the title, url, params and source.
						if (msgId == R.string.downloadStarted) {
							cache = new CacheVideo(Long.valueOf(video.id));
							cache.setTitle(video.title);
							cache.setTotalSize(0l);
							cache.setDownloadedSize(0l);
							cache.setUrl(video.url);
							cache.setParams(video.params);
							// An empty or null source is stored as the Youku code.
							cache
									.setSource(TextUtils.isEmpty(video.source) ? VideoSourceTypeEnum.Youku.code
											: video.source);
							cache.setState(Constants.DOWNLOAD_STATE_PENDING);
							cache.setTime(new Date());
							cacheDao.insert(cache);
						}

						Toast.makeText(VideoDetailActivity.this, msgId,
								Toast.LENGTH_SHORT).show();
					}
					
				}

				@TargetApi(Build.VERSION_CODES.FROYO)
				@Override
				protected CacheVideo doInBackground(Void... params) {
					// cache is set only when onPreExecute inserted a new row, i.e. every check passed.
					if (cache != null) {
						Logger.debug(TAG,"Start a download task for Video[%d,%s]", video.id,video.title);

						Intent intent = new Intent(VideoDetailActivity.this,DownloadVideoService.class);
						intent.putExtra(DownloadVideoService.EXTRA_VIDEO_ID, video.id);
						startService(intent);
						Logger.info(TAG,"Download service for video[%d,%s] started", video.id, video.title);
					}
					return cache;
				}

				@Override
				protected void onPostExecute(CacheVideo result) {
					// The checks' failures have shown their own message; this one is for a video that
					// has not loaded.
					if (video == null) {
						Toast.makeText(VideoDetailActivity.this,R.string.networkNotAvailable,Toast.LENGTH_SHORT).show();
					}
				}

			}.execute();
		}
	};

	/**
	 * A play needs a loaded video with a non-null url. The url becomes the intent's data Uri, and
	 * the title, params and source go as extras.
	 */
	private View.OnClickListener playListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Zero means no error; any string resource id is positive.
			int errorCode = 0;
			if (video == null || video.url == null) {
				errorCode = R.string.noVideoToPlay;
			}

			if (errorCode > 0) {
				Toast.makeText(VideoDetailActivity.this,
						getString(errorCode), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(VideoDetailActivity.this,
						ViewVideoActivity.class);
				intent.setData(Uri.parse(video.url));
				intent.putExtra(ViewVideoActivity.VIDEO_TITLE, video.title);
				intent.putExtra(ViewVideoActivity.VIDEO_PARAMS, video.params);
				intent.putExtra(ViewVideoActivity.VIDEO_SOURCE_TYPE, video.source);
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void initTabs(LinearLayout container) {
		// tell the parent class something about tabs
		container.addView(newTab(R.string.videoDesc, VideoDetailPagerAdapter.POS_DESC,R.layout.video_detail_catalog_item));
		container.addView(newTab(R.string.videoComments, VideoDetailPagerAdapter.POS_COMMENTS,R.layout.video_detail_catalog_item));
		container.addView(newTab(R.string.relativeVideo, VideoDetailPagerAdapter.POS_RELATIVE,R.layout.video_detail_catalog_item));

		setViewTitle(R.drawable.video_detail_title);
	}

	@Override
	protected BaseFragmentPagerAdapter createPagerAdapter() {
		return null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stored so that later getIntent calls see this intent. The video is reloaded only when
		// the action is null or equals this class's name; other actions are ignored.
		setIntent(intent);
		if (intent.getAction() == null
				|| intent.getAction().equals(
						VideoDetailActivity.class.getName())) {
			loadVideoData(intent);
		}
	}

	private void loadVideoData(Intent intent) {
		// A missing id extra defaults to 0, and that id is still requested.
		long id = intent.getLongExtra(Constants.VIDEO_ID, 0);
		new LoadRemoteDataTask<VideoUnit>(this, UrlUtils.getVideoUrl(id),
				handler, CommonUtils.getVideoCache(this)).execute();
	}

	private void updateTabs(VideoUnit data) {
		Logger.debug(TAG,"Trying to update tabs...");
		if (data == null) {
			Logger.warn(TAG, "No video data found!");
			Toast.makeText(this, R.string.recordNotFound, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The third tab is replaced in place. The episode title is used only when the episode
			// has at least one video.
			if (episode == null || episode.videos == null
					|| episode.videos.isEmpty()) {
				replaceTab(
						newTab(R.string.relativeVideo, VideoDetailPagerAdapter.POS_RELATIVE,R.layout.video_detail_catalog_item),VideoDetailPagerAdapter.POS_RELATIVE);
				Logger.debug(TAG,"Relative video tab loaded...");
			} else {
				replaceTab(newTab(episode.title, VideoDetailPagerAdapter.POS_EPISODE,R.layout.video_detail_catalog_item), VideoDetailPagerAdapter.POS_EPISODE);
				Logger.debug(TAG,"Episode tab loaded...");
			}

			// A new adapter replaces any earlier one, and setPagerAdapter makes the pager visible.
			mPagerAdapter = new VideoDetailPagerAdapter(getSupportFragmentManager());

			setPagerAdapter(mPagerAdapter);

			// This is true only when an episode was parsed and it holds videos.
			mPagerAdapter.setHasEpisode(episode != null && !episode.videos.isEmpty());

			// After each load, the comments tab is selected.
			doSelectCatalog(VideoDetailPagerAdapter.POS_COMMENTS);

			Logger.debug(TAG, "All tabs for video[%d] loaded", video.id);
		}
	}

	/**
	 * Loads the snapshot image, shows the play overlay and sets the star from the favorites table.
	 * A null result leaves the views as they were.
	 */
	private void loadVideoView(VideoUnit data) {
		if (data != null) {
			ViewUtils.loadImage(loader, data, snapshot, null, null);

			ViewUtils.setVisible(snapshotPlay, true);

			changeRightSelectState(inMyFav());
		}
	}

	@Override
	public VideoUnit onDataLoaded(JSONObject resp) {
		// Cleared first so that a failed parse never leaves the previous video in place.
		video = null;
		episode = null;

		try {
			// The response needs a "video" object with an int "id". If either is missing, a
			// JSONException is thrown before video is assigned, so null is returned and updateTabs
			// shows recordNotFound.
			JSONObject data = resp.getJSONObject("video");
			video = new VideoUnit(data.getInt("id"),
					CommonUtils.readString(data, "title"), UrlUtils
							.getImageUrl(CommonUtils.readString(data,
									"snapshot")), CommonUtils.readString(data,
							"snapshot1"),
					CommonUtils.readString(data, "snapshot2"),
					CommonUtils.readString(data, "desc"),
					CommonUtils.readString(data, "target_url"),
					CommonUtils.readString(data, "tags").split("[ ,\\|]"));
			video.source = data.has("source") ? CommonUtils.readString(data,
					"source") : null;
			video.params = CommonUtils.readString(data, "convert_params");

			// push into history
			saveToHistory(video);

			if (data.has("episodes")) {
				JSONObject episodeData = data.getJSONObject("episodes");
				episode = new Episode();
				episode.title = episodeData.getString("title");
				episode.id = episodeData.getInt("id");
				episode.videos = new ArrayList<VideoUnit>();

				JSONArray records = episodeData.getJSONArray("records");
				for (int i = 0; i < records.length(); i++) {
					JSONObject record = records.getJSONObject(i);
					episode.videos.add(new VideoUnit(record.getInt("id"),
							UrlUtils.getImageUrl(CommonUtils.readString(record,
									"snapshot")), CommonUtils.readString(
									record, "snapshot1"), CommonUtils
									.readString(record, "snapshot2"),
							CommonUtils.readString(record, "title"),
							record.getLong("updated_at"),
							record.getInt("hits"), record.getInt("comments"),
							CommonUtils.readString(record, "source")));
				}
			}
		} catch (JSONException e) {
			Logger.error(TAG,"parse json data throws exception : %s", e.getMessage());
			// An episode that failed to parse is dropped, so the related videos show instead.
			episode = null;
		}

		return video;
	}

	/**
	 * A video already in history only has its time bumped to now. Otherwise, when there are more
	 * than 50 rows, the 10 oldest by time are deleted before the insert. For example, 51 rows
	 * become 41 and then 42.
	 */
	private void saveToHistory(VideoUnit video) {
		List<MyHist> list = histDao.queryBuilder()
				.where(MyHistDao.Properties.Id.eq(video.id)).build().list();

		if (!list.isEmpty()) {
			Logger.debug(TAG,"Video record[%d] has already in history, We'll make it on top of the list",video.id);
			// update time only
			MyHist record = list.get(0);
			record.setTime(new Date());
			histDao.update(record);
		} else {
			MyHist record = new MyHist(Long.valueOf(video.id),
					video.snapshot, video.snapshot1, video.snapshot2,
					video.title, new Date());
			if (histDao.count() > 50) {
				Logger.debug(TAG,"There're more than 50 records in the history list, we'll try to remove some before insert new ones");
				list = histDao.queryBuilder()
						.orderAsc(MyHistDao.Properties.Time).limit(10).build()
						.list();
				histDao.deleteInTx(list);
			}

			Logger.debug(TAG,"Insert video record[%d] into user history",video.id);
			histDao.insert(record);
		}
	}

	@Override
	public void onDataLoadFailed() {

	}

	@Override
	public void updateUI(final VideoUnit video) {
		loadVideoView(video);
		handler.post(new Runnable() {

			@Override
			public void run() {
				updateTabs(video);
			}

		});

	}

	@Override
	public VideoUnit getVideo() {
		return video;
	}

	@Override
	public ArrayList<VideoUnit> getEpisodeVideos() {
		return episode.videos;
	}

}
