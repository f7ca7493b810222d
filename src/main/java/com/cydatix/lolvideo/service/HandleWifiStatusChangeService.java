package com.cydatix.lolvideo.service;

import android.app.IntentService;
import android.content.Intent;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.dao.CacheVideoDao;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.Logger;

import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;

public class HandleWifiStatusChangeService extends IntentService implements Constants {

    public static final String EXTRA_WIFI_CONNECTED = "wifiConnected";

    private static final String TAG = HandleWifiStatusChangeService.class.getName();

    private CacheVideoDao cacheDao;

    public HandleWifiStatusChangeService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // TAG, the class name, doubles as the expected action, which the receiver sets. Other
        // intents are ignored.
        if (intent.getAction().equals(TAG)) {
            boolean connected = intent.getBooleanExtra(EXTRA_WIFI_CONNECTED, false);
            // Get cacheDao
            DaoSession daoSession = CommonUtils.getDaoSession(getApplication());
            // Assigned on every intent before any query, since getVideoByState depends on it.
            cacheDao = daoSession.getCacheVideoDao();

            if (!connected) {
                stopAllTask();
            } else {
                startAllTask();
            }
        }
    }

    /**
     * Get all videos by state
     *
     * @param states
     * @return
     */
    private LazyList<CacheVideo> getVideoByState(int... states) {
        // Box each state so every one is bound as its own value
        Object[] values = new Object[states.length];
        for (int i = 0; i < states.length; i++) {
            values[i] = states[i];
        }
        QueryBuilder<CacheVideo> qb = cacheDao.queryBuilder().where(CacheVideoDao.Properties.State.in(values));
        LazyList<CacheVideo> tasks = null;
        if (qb.buildCount().count() == 0) {
            Logger.info(TAG, "No task in queue, no need to restore");
        } else {
            tasks = qb.build().listLazyUncached();
        }
        return tasks;
    }

    /**
     * Restore all waiting tasks
     */
    private void startAllTask() {
        // Videos paused on disconnect are resubmitted along with pending and started ones. Each
        // is then stored as pending after its intent is sent.
        LazyList<CacheVideo> tasks = getVideoByState(DOWNLOAD_STATE_PAUSED_BY_WIFI_DISCONNECT,
                DOWNLOAD_STATE_PENDING, DOWNLOAD_STATE_STARTED);
        if (tasks != null) {
            for (CacheVideo task : tasks) {
                CommonUtils.startDownloadIntent(task, this);
                task.setState(DOWNLOAD_STATE_PENDING);
                task.update();
            }
            // Clean up
            tasks.close();
        }
    }

    private void stopAllTask() {
        // Started and pending videos are paused by the disconnect, which startAllTask picks up when
        // the connection returns.
        LazyList<CacheVideo> tasks = getVideoByState(DOWNLOAD_STATE_STARTED, DOWNLOAD_STATE_PENDING);
        if (tasks != null) {
            for (CacheVideo task : tasks) {
                task.setState(DOWNLOAD_STATE_PAUSED_BY_WIFI_DISCONNECT);
                task.update();
            }
            tasks.close();
        }
    }
}
