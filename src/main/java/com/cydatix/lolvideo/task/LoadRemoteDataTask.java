/*
 * Fetches JSON from a URL, optionally through an LruCache keyed by URL that stores LiveInTime
 * wrappers. It then turns the JSON into a result with listener.onDataLoaded on the background
 * thread. On completion, unless the task is cancelled, the result goes to listener.updateUI,
 * directly or posted through an optional Handler. On any failure, listener.onDataLoadFailed is
 * called and null is still delivered to updateUI.
 */
package com.cydatix.lolvideo.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.cydatix.lolvideo.cache.LiveInTime;
import com.cydatix.lolvideo.listener.OnLoadRemoteDataListener;
import com.cydatix.lolvideo.utils.IOUtils;

import org.json.JSONObject;

public class LoadRemoteDataTask<T> extends AsyncTask<Void, Void, T> {
    /**
     * The default is 180,000 ms (three minutes), the lifetime handed to each LiveInTime entry.
     */
    private static final long DEFAULT_TIME_TO_CACHE = 3 * 60 * 1000;
    private static final String TAG = LoadRemoteDataTask.class.getSimpleName();

    private LruCache<String, LiveInTime<JSONObject>> cache;
    private OnLoadRemoteDataListener<T> listener;
    private String url;
    private Handler handler;
    private long timeToCache;

    public LoadRemoteDataTask(OnLoadRemoteDataListener<T> l, String url) {
        // With no cache, every run fetches from the network.
        this(l, url, null, null, DEFAULT_TIME_TO_CACHE);
    }

    public LoadRemoteDataTask(OnLoadRemoteDataListener<T> l, String url, Handler handler) {
        this(l, url, handler, null, DEFAULT_TIME_TO_CACHE);
    }

    public LoadRemoteDataTask(OnLoadRemoteDataListener<T> l, String url, Handler handler, LruCache<String, LiveInTime<JSONObject>> cache) {
        this(l, url, handler, cache, DEFAULT_TIME_TO_CACHE);
    }

    public LoadRemoteDataTask(OnLoadRemoteDataListener<T> l, String url, Handler handler, LruCache<String, LiveInTime<JSONObject>> cache, long timeToCache) {
        this.listener = l;
        this.url = url;
        this.handler = handler;
        this.cache = cache;
        this.timeToCache = timeToCache;
    }

    public LoadRemoteDataTask(OnLoadRemoteDataListener<T> l, String url, Handler handler, int cacheSize, long timeToCache) {
        // This builds a new cache of cacheSize entries owned by this task instance.
        this(l, url, handler, new LruCache<String, LiveInTime<JSONObject>>(cacheSize), timeToCache);
    }

    /**
     * This only affects the lookup if it is called before the task executes.
     */
    public void setCache(LruCache<String, LiveInTime<JSONObject>> cache) {
        this.cache = cache;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected T doInBackground(Void... args) {
        try {
            JSONObject data;

            // A hit needs both a stored entry and a non-null value from the wrapper's get();
            // otherwise the data is fetched again and the entry replaced.
            if (cache != null && cache.get(url) != null && cache.get(url).get() != null) {
                data = cache.get(url).get();
            } else {
                data = IOUtils.getJson(url);

                if (cache != null) {
                    // The entry is stored under the URL with this task's timeToCache.
                    cache.put(url, new LiveInTime<JSONObject>(data, timeToCache));
                }
            }

            return listener.onDataLoaded(data);
        } catch (Exception e) {
            Log.e(TAG, "Error loading data. " + e.getMessage());
            // This callback runs on the background thread, so it must not touch views; execution
            // then falls through to return null.
            listener.onDataLoadFailed();
        }

        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        // A cancelled task skips both the handler post and the direct updateUI call.
        if (isCancelled()) {
            return;
        }

        super.onPostExecute(result);

        if (handler != null) {
            handler.post(new UpdateUiRunner(result));
        } else {
            listener.updateUI(result);
        }
    }

    /**
     * Carries the result so updateUI can run later on the handler's thread.
     */
    private class UpdateUiRunner implements Runnable {
        private T data;

        public UpdateUiRunner(T results) {
            this.data = results;
        }

        @Override
        public void run() {
            listener.updateUI(data);
        }

    }

}
