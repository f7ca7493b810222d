package com.cydatix.lolvideo.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.CacheVideoDao;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.dao.MyTaskDao;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.MyTask;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.activity.PersonalCenterActivity;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.Logger;
import com.cydatix.lolvideo.utils.ValidationUtils;
import com.cydatix.lolvideo.video.DownloadThreadFactory;
import com.cydatix.lolvideo.video.DownloadVideoMonitor;
import com.cydatix.lolvideo.video.DownloadVideoWorker;
import com.cydatix.lolvideo.video.VideoHandler;
import com.cydatix.lolvideo.video.YoukuVideoHandler;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadVideoService extends IntentService implements Constants, DownloadVideoMonitor {

    /**
     * All download request should share this
     */
    private static final int DOWNLOAD_RATE_TOTAL = 1024 * 250;

    /**
     * The size is added inside SQL instead of writing a value read in Java. This keeps progress
     * increments that several workers report for one video from overwriting each other.
     */
    private static final String UPDATE_VIDEO_PROGRESS_SQL = String.format("update CACHE_VIDEO set %s = %s + ? where %s = ?",
            CacheVideoDao.Properties.DownloadedSize.columnName,
            CacheVideoDao.Properties.DownloadedSize.columnName,
            CacheVideoDao.Properties.Id.columnName);

    /**
     * Selects the tasks of one video that have not finished. An empty result means every task has
     * finished.
     */
    private static final String QUERY_FINISHED_TASK = String.format("where %s = ? and %s <> %d",
            MyTaskDao.Properties.VideoId.columnName,
            MyTaskDao.Properties.State.columnName,
            DOWNLOAD_STATE_FINISHED);

    private static final String TAG = DownloadVideoService.class.getName();

    public static final String EXTRA_VIDEO_ID = "video";

    private CacheVideo cache;

    private CacheVideoDao cacheDao;

    private MyTaskDao taskDao;

    private DaoSession daoSession;

    private boolean notified = false;

    private ThreadPoolExecutor executor;

    public DownloadVideoService() {
        super(DownloadVideoService.class.getName());
        // Core size equals max size and the queue is unbounded, so extra workers wait in the queue
        // instead of being rejected. The 30 second keep-alive never applies to core threads here;
        // onDestroy shuts the executor down once its workers are done.
        int coreSize = Runtime.getRuntime().availableProcessors();
        executor = new ThreadPoolExecutor(coreSize, coreSize, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new DownloadThreadFactory(4));
        executor.prestartCoreThread();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives 0, which is treated as no request, and the intent is dropped.
        long videoId = intent.getLongExtra(EXTRA_VIDEO_ID, 0L);

        // First validate whether we have video in db
        if (videoId != 0L) {
            daoSession = CommonUtils.getDaoSession(getApplication());
            cacheDao = daoSession.getCacheVideoDao();
            taskDao = daoSession.getMyTaskDao();
            cache = cacheDao.load(videoId);

            if (cache == null) {
                Logger.error(TAG, "No task for video[%d] found", videoId);
            } else {
                JSONObject params = null;

                try {
                    // params stays null when parsing fails, and the handler calls below then get
                    // null.
                    params = (JSONObject)new JSONTokener(cache.getParams()).nextValue();
                } catch (JSONException e) {
                    Logger.warn(TAG, "Could not parse params", cache.getParams());
                }

                // In case video already finished
                if (cache.getState().equals(DOWNLOAD_STATE_FINISHED)) {
                    Logger.error(TAG, "Task for video[%d] already finished", cache.getId());
                    this.showNotification(getString(R.string.downloadFinished, cache.getTitle()), cache);
                } else {
                    // Determine which handler
                    VideoHandler videoHandler = determineHandler(cache);

                    // Task already build, sync with status
                    List<MyTask> tasks = taskDao.queryRaw(" where " + MyTaskDao.Properties.VideoId.columnName + " = "
                            + cache.getId().toString());

                    // For a failed video, the old tasks and their files are discarded so the
                    // download starts again from fresh tasks.
                    if (!tasks.isEmpty() && cache.getState().equals(DOWNLOAD_STATE_FAILED)) {
                        Logger.debug(TAG, "Try to clean up failed tasks for video %d", cache.getId());
                        removeTasks(tasks);
                        tasks.clear();
                    }

                    // New tasks are built even when old ones are kept, because they carry the
                    // latest URLs used by updateTasks.
                    List<MyTask> newTasks = videoHandler.createTasks(params, cache, getApplicationContext());

                    if (ValidationUtils.isEmpty(tasks)) {
                        Logger.debug(TAG, "Creating tasks for video[%d]...", cache.getId());
                        tasks = createTasks(newTasks, cache, taskDao);
                    } else if (newTasks != null) {
                        // Without a fresh reply the kept tasks go on with their stored URLs.
                        Logger.debug(TAG, "Updating tasks for video[%d]...", cache.getId());
                        // Update task with latest download link
                        tasks = this.updateTasks(newTasks, tasks, taskDao);
                    }

                    if (ValidationUtils.isEmpty(tasks)) {
                        // No tasks, do nothing
                        Logger.warn(TAG, "No tasks created for video[%d], download request finished", cache.getId());
                        this.showNotification(getString(R.string.videoNotSupportForDownload, cache.getTitle()), cache);
                    } else {
                        // prepareDownload may return a different object, which replaces cache. A
                        // null result marks the video as failed.
                        CacheVideo prepared = videoHandler.prepareDownload(params, cache, getApplicationContext());

                        if (prepared == null) {
                            Logger.debug(TAG, "Could not prepare download for video %d", cache.getId());
                            notifyError(cache);
                        } else {
                            cache = prepared;
                            // Good to go
                            cache.setState(DOWNLOAD_STATE_STARTED);
                            cacheDao.update(cache);

                            doDownload(cache);
                        }
                    }
                }
            }
        }
    }

    /**
     * Update task with latest video info
     */
    private List<MyTask> updateTasks(List<MyTask> alltasks, List<MyTask> downloadingTasks, MyTaskDao taskDao) {
        for (MyTask exist : downloadingTasks) {
            for (int i = 0; i < alltasks.size(); i++) {
                MyTask newone = alltasks.get(i);
                if (exist.getSeqId().equals(newone.getSeqId())) {
                    exist.setUrl(newone.getUrl());
                    taskDao.update(exist);
                    alltasks.remove(newone);
                    break;
                }
            }
        }
        return downloadingTasks;
    }

    private void notifyError(CacheVideo cache) {
        this.showNotification(getString(R.string.downloadFailed, cache.getTitle()), cache);
        updateVideoState(cache, DOWNLOAD_STATE_FAILED);
    }

    /**
     * A null or empty list does nothing. The file is deleted before the row.
     */
    private void removeTasks(List<MyTask> oldTasks) {
        if (!ValidationUtils.isEmpty(oldTasks)) {
            for (MyTask task : oldTasks) {
                if (!TextUtils.isEmpty(task.getFile())) {
                    // Remove file
                    Logger.info(TAG, "Removing file[%s] for task[%d]", task.getFile(), task.getVideoId());
                    File f = new File(task.getFile());
                    if (f.exists()) {
                        f.delete();
                    }
                }
                taskDao.delete(task);
            }
        }
    }

    /**
     * Returns null for empty input, so the caller reports the video as not supported. Each task is
     * stored as started. resetTasks makes the next cache.getTasks() re-query, so doDownload sees
     * the inserted rows.
     */
    private List<MyTask> createTasks(List<MyTask> newTasks, CacheVideo cache, MyTaskDao taskDao) {
        if (ValidationUtils.isEmpty(newTasks)) {
            newTasks = null;
        } else {
            Logger.debug(TAG, "We now create new tasks for video download request >>> %d", cache.getId());

            for (MyTask task : newTasks) {
                task.setState(DOWNLOAD_STATE_STARTED);
                taskDao.insert(task);
            }
            cache.resetTasks();
        }

        return newTasks;
    }

    /**
     * Determine which handler we should use.
     */
    private VideoHandler determineHandler(CacheVideo cacheVideo) {
        // Always the Youku handler, whatever the video.
        return YoukuVideoHandler.getInstance();
    }

    private void doDownload(CacheVideo cache) {

        // When this returns true it has already marked the video finished or failed.
        if (!noRunnableTask(cache)) {
            // Check for space
            long available = AndroidUtils.getAvailableStorageSpace();
            // Zero or less free space counts as no space.
            if (available < 1) {
                handleNotEnoughSpace(cache);
            } else {
                long total = cache.getTotalSize();

                // The whole size must fit, even if part of it has already been downloaded.
                if (total > available) {
                    handleNotEnoughSpace(cache);
                } else {
                    Logger.info(TAG, "We now start our download task for Video [%d,%s] from source >> %s, size total: %d", cache.getId(), cache.getTitle(), cache.getUrl(),
                            cache.getTotalSize());

                    updateVideoState(cache, DOWNLOAD_STATE_STARTED);

                    List<MyTask> tasks = cache.getTasks();

                    // Set rate accordingly
                    for (MyTask task : tasks) {
                        // Only started tasks are dispatched, but the rate is split across all
                        // tasks. For example, 3 tasks give 256000 / 3 = 85333 each.
                        if (task.getState().equals(DOWNLOAD_STATE_STARTED)) {
                            executor.execute(new DownloadVideoWorker(cache, task, this, getDownloadRate(tasks.size())));
                        }
                    }
                }
            }
        }
    }

    /**
     * Integer division, and threadCount must be above 0. doDownload ensures this, since it only
     * gets here when at least one task is started.
     */
    private int getDownloadRate(int threadCount) {
        return DOWNLOAD_RATE_TOTAL / threadCount;
    }

    /**
     * Indicator whether there's runnable task for this video. If any task is still in the runnable state, it's still
     * runnable. Otherwise the whole request is updated to finished if all tasks finished, or to failed.
     *
     * @param cache
     * @return
     */
    private boolean noRunnableTask(CacheVideo cache) {
        // Returns at the first started task. With no tasks at all, finished stays true and the
        // video is set to finished.
        List<MyTask> tasks = cache.getTasks();

        boolean finished = true;
        for (MyTask task : tasks) {
            if (task.getState().equals(DOWNLOAD_STATE_STARTED)) {
                return false;
            }
            // Any task neither started nor finished makes the video failed.
            finished &= task.getState().equals(DOWNLOAD_STATE_FINISHED);
        }
        // No runnable task left, we update the cache to finished or failed
        Logger.error(TAG, "No runnable task for video[%d,%s]", cache.getId(), cache.getTitle());
        updateVideoState(cache, finished ? DOWNLOAD_STATE_FINISHED : DOWNLOAD_STATE_FAILED);
        return true;
    }

    @Override
    public void onDestroy() {
        // Queued and running workers still finish; the pool's threads end after them.
        executor.shutdown();
        super.onDestroy();
    }

    private void showNotification(String msg, CacheVideo cache) {
        // At most one notification per service instance, and this IntentService instance can
        // handle several queued intents.
        if (!notified) {
            notified = true;

            NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification(R.drawable.ic_launcher, msg, System.currentTimeMillis());

            Intent notificationIntent = new Intent(this, PersonalCenterActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            notification.setLatestEventInfo(this, msg, "", contentIntent);

            // Tag plus video id means a later notification for the same video replaces the earlier
            // one. The long id is truncated to int.
            mNotificationManager.notify(VideoUnit.class.getName(), cache.getId().intValue(), notification);
        }
    }

    private void handleNotEnoughSpace(CacheVideo cache) {
        Logger.error(TAG, "Not enough space, download task canceled.");

        // Update the video to failure status
        updateVideoState(cache, DOWNLOAD_STATE_FAILED);
    }

    @Override
    public void updateVideoState(CacheVideo video, int state) {
        Logger.debug(TAG, String.format("trying to update video[%d] to state %d", video.getId(), state));
        try {
            // Refresh first so the write does not overwrite columns the workers changed, such as
            // the downloaded size. A deleted row throws a DaoException, which is ignored.
            video.refresh();
            video.setState(state);
            video.update();
        } catch (DaoException e) {
            // Task already deleted
        }
    }

    @Override
    public void removeTask(MyTask task) {
        // Expects a non-null file path.
        File f = new File(task.getFile());
        if (f.exists()) {
            f.delete();
        }
        taskDao.delete(task);
    }

    @Override
    public void updateTask(MyTask task) {
        taskDao.update(task);

    }

    @Override
    public CacheVideo loadVideo(Long videoId) {
        CacheVideo video = null;
        // cacheDao is null until the first request is handled, and null is returned then.
        if ((videoId != null) && (cacheDao != null)) {
            video = cacheDao.load(videoId);
        }
        return video;
    }

    @Override
    public void updateDownloadSize(Long videoId, long extraSize) {
        CacheVideo video = loadVideo(videoId);

        // The increment is applied only when the video row still exists.
        if (video != null) {
            // Update the total value
            daoSession.getDatabase().execSQL(UPDATE_VIDEO_PROGRESS_SQL, new Object[] { extraSize, videoId });
            video.refresh();
        }
    }

    @Override
    public void taskFinished(MyTask task) {
        // Get latest task from db
        task = taskDao.load(task.getId());
        if (task != null) {
            task.setState(DOWNLOAD_STATE_FINISHED);
            task.setDownloadedSize(task.getTotalSize());
            taskDao.update(task);

            // Check whether finish for video
            CacheVideo video = cacheDao.load(task.getVideoId());
            if (video != null) {
                // This task is already stored as finished, so it is excluded from the check.
                List<MyTask> tasks = taskDao.queryRaw(QUERY_FINISHED_TASK, video.getId().toString());
                if (tasks.isEmpty()) {
                    // Update video to finished
                    video.setState(DOWNLOAD_STATE_FINISHED);
                    video.setDownloadedSize(video.getTotalSize());
                    cacheDao.update(video);

                    this.showNotification(getString(R.string.downloadFinished, video.getTitle()), video);

                }
            }
        }
    }
}
