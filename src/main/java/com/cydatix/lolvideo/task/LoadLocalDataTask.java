/*
 * Runs a caller-supplied local load off the main thread and hands the result back for display.
 * doInBackground passes the DAO session to listener.loadData, and onPostExecute delivers the
 * result to listener.updateUI. It calls updateUI directly, or posts it through the optional
 * Handler when one was given.
 */
package com.cydatix.lolvideo.task;

import android.os.AsyncTask;
import android.os.Handler;

import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.listener.OnLoadLocalDataListener;

public class LoadLocalDataTask<T> extends AsyncTask<Void, Void, T> {

    private DaoSession daoSession;
    private OnLoadLocalDataListener<T> listener;
    private Handler handler;

    public LoadLocalDataTask(OnLoadLocalDataListener<T> l, DaoSession session) {
        // With a null handler, updateUI runs directly inside onPostExecute.
        this(l, null, session);
    }

    public LoadLocalDataTask(OnLoadLocalDataListener<T> l, Handler handler, DaoSession daoSession) {
        this.listener = l;
        this.handler = handler;
        this.daoSession = daoSession;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected T doInBackground(Void... args) {
        return listener.loadData(daoSession);
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        if (handler != null) {
            handler.post(new UpdateUiRunner(result));
        } else {
            listener.updateUI(result);
        }
    }

    /**
     * Carries the loaded result so updateUI can run later on the handler's thread.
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
