/*
 * Shows the locally cached videos from the database, newest first, and lets the user play, pause,
 * resume or delete each one. onCreateView opens the DAOs and builds one shared query ordered by
 * time, then initList either shows the no-record text or binds the adapter and starts a refresh
 * once per second. The refresh is scheduled on a background thread but only posts to the handler,
 * so the adapter is changed on the thread that created the fragment. Deleting needs two clicks on
 * the same item: the first stores its id in toDelete, and the second removes the task files, the
 * task rows, the cache row and the cached file.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatix.lolvideo.Constants;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.CacheVideoDao;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.dao.MyTaskDao;
import com.cydatix.lolvideo.listener.OnListItemDeleteListener;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.MyTask;
import com.cydatix.lolvideo.ui.activity.ViewVideoActivity;
import com.cydatix.lolvideo.ui.adapter.CacheVideoListAdapter;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyCacheVideoFragment extends Fragment implements OnListItemDeleteListener, CacheVideoListAdapter.OnDownloadPauseListener, CacheVideoListAdapter.OnDownloadResumeListener,
        CacheVideoListAdapter.OnVideoPlayListener {

    // Log tag
    private static final String TAG = MyCacheVideoFragment.class.getSimpleName();
    /**
     * Set only by initList when records exist at view creation, and updateAdapter does nothing
     * while it is null.
     */
    private CacheVideoListAdapter adapter;
    private ListView listView;
    // Root view of the fragment
    private View rootView;
    // Text view to display information like no cache record
    private TextView noRecord;
    private CacheVideoDao cacheDao;
    /**
     * One query shared by initList and every refresh, and each call to builder.list() runs it
     * again, so the list follows the current rows ordered by Time descending.
     */
    private QueryBuilder<CacheVideo> builder;
    /**
     * Bound to the looper of the thread that creates the fragment, and the scheduler posts
     * updateAdapterRunner through it so the list is never touched from the scheduler thread.
     */
    private Handler handler = new Handler();
    // Id of video to be deleted
    private long toDelete = 0;
    /**
     * Created anew in each onCreateView and shut down in onDestroyView, so the periodic refresh
     * stops together with its view.
     */
    private ScheduledExecutorService scheduler;
    private MyTaskDao taskDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        rootView = inflater.inflate(R.layout.cache_list, null);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        noRecord = (TextView) rootView.findViewById(R.id.noRecord);

        DaoSession daoSession = CommonUtils.getDaoSession(getActivity().getApplication());
        cacheDao = daoSession.getCacheVideoDao();
        taskDao = daoSession.getMyTaskDao();

        builder = cacheDao.queryBuilder().orderDesc(CacheVideoDao.Properties.Time);
        initList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // onCreateView makes a new scheduler for the next view.
        scheduler.shutdown();
        super.onDestroyView();
    }

    // Refresh the list every second on the UI thread to show download progress
    private void startScheduleProgressUpdateTask() {
        // The first run comes after one second and then one runs every second, and each tick only
        // hands updateAdapterRunner to the handler.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                handler.post(updateAdapterRunner);
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    private Runnable updateAdapterRunner = new Runnable() {

        @Override
        public void run() {
            updateAdapter();
        }
    };

    private void initList() {
        // With an empty table no adapter is made and no refresh task starts, so the list is only
        // built when the view is next created.
        if (cacheDao.count() < 1) {
            noRecord();
        } else {
            adapter = new CacheVideoListAdapter(getActivity(), builder.list());
            adapter.setOnListItemDeleteListener(MyCacheVideoFragment.this);
            adapter.setOnDownloadPauseListener(this);
            adapter.setOnDownloadResumeListener(this);
            adapter.setOnVideoPlayListener(this);
            listView.setAdapter(adapter);
            rootView.findViewById(R.id.noRecord).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            startScheduleProgressUpdateTask();
        }
    }

    private void noRecord() {
        listView.setVisibility(View.GONE);
        noRecord.setVisibility(View.VISIBLE);
    }

    /**
     * Called when delete icon (X) is clicked
     *
     * @param view The whole list item view
     */
    @Override
    public void onListItemDelete(View view) {
        // The adapter stores the row's CacheVideo as the view tag, and an untagged view is
        // ignored.
        CacheVideo cache = (CacheVideo) view.getTag();
        if (cache != null) {
            // Confirm the delete operation
            if (cache.getId().equals(toDelete)) {
                Logger.debug(TAG, String.format("Delete all reference task to video[%d]", cache.getId()));
                // Every related task loses its file on disk and its database row before the video
                // row itself is removed.
                List<MyTask> tasks = cache.getTasks();
                for (MyTask task : tasks) {
                    File file = new File(task.getFile());
                    if (file.exists()) {
                        file.delete();
                    }
                    taskDao.delete(task);
                }
                // With more than one task, the parent directory of the first task's file is also
                // deleted, and File.delete only removes a directory that is already empty.
                if (tasks.size() > 1) {
                    File file = new File(tasks.get(0).getFile()).getParentFile();
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Drops the task list held on the entity, so a later getTasks reads from the
                // database again.
                cache.resetTasks();

                Logger.debug(TAG, String.format("Delete cache video[%d]", cache.getId()));
                cacheDao.deleteByKey(cache.getId());
                // Delete file
                if (!TextUtils.isEmpty(cache.getFile())) {
                    Logger.debug(TAG, "delete file %s", cache.getFile());
                    File file = new File(cache.getFile());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // Confirm delete
                Toast.makeText(view.getContext(), R.string.cacheDeleted, Toast.LENGTH_SHORT).show();
                // Reset so that the next delete, on any item, again needs two clicks.
                toDelete = 0;
                // Refreshes at once instead of waiting for the next scheduled tick.
                updateAdapter();
            } else {
                Toast.makeText(view.getContext(), R.string.repeatToDelete, Toast.LENGTH_SHORT).show();
                // Example: a first click on video 7 sets toDelete to 7 and shows the hint, and a
                // second click on 7 deletes it, while a click on video 9 in between moves toDelete
                // to 9 and starts over.
                toDelete = cache.getId();
            }
        }
    }

    @Override
    public void onDownloadResume(View view) {
        final CacheVideo cache = (CacheVideo) view.getTag();
        Logger.debug(TAG, "Resume download task >>> " + cache.getId());
        // The pending state is saved before the download is started off the main thread.
        cache.setState(Constants.DOWNLOAD_STATE_PENDING);
        cache.update();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Starting the download goes through CommonUtils on the AsyncTask's worker thread,
                // and the returned 1 is not used.
                CommonUtils.startDownloadIntent(cache, getActivity());
                return 1;
            }
        }.execute();
    }

    @Override
    public void onDownloadPause(View view) {
        CacheVideo cache = (CacheVideo) view.getTag();
        Logger.debug(TAG, "Pause download task >>> " + cache.getId());
        // Pausing only stores the paused state on the row, and unlike resume it sends no intent.
        cache.setState(Constants.DOWNLOAD_STATE_PAUSED);
        cache.update();
    }

    @Override
    public void onVideoPlay(View view) {
        CacheVideo cache = (CacheVideo) view.getTag();
        // Playing needs a non-empty file path, which is parsed as the video URI and passed to
        // ViewVideoActivity together with the title.
        if (cache != null && !TextUtils.isEmpty(cache.getFile())) {
            Intent intent = new Intent(getActivity(),ViewVideoActivity.class);
			intent.setData(Uri.parse(cache.getFile()));
			intent.putExtra(ViewVideoActivity.VIDEO_TITLE, cache.getTitle());
			startActivity(intent);
        } else {
            Logger.error(TAG, "No file found for cache[%d]", cache.getId());
        }
    }

    /**
     * Reloads the whole list from the query rather than merging changes, and when nothing comes
     * back the no-record text replaces the list.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(builder.list());
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                noRecord();
            }
        }
    }
}
