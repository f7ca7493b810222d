/*
 * Checks a remote endpoint for a newer app version code and, if one is found, asks the user
 * whether to open its download link. Unless the check is forced, it runs at most once every
 * A_WEEK. The constructor records the installed version code and holds the activity weakly.
 * doInBackground reads and refreshes the "last_check_version" preference row, fetches the JSON and
 * returns its "url" only when "vc" is higher. onPostExecute then shows a toast, the confirm
 * dialog, or nothing.
 */
package com.cydatix.lolvideo.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.PreferenceDao;
import com.cydatix.lolvideo.model.Preference;
import com.cydatix.lolvideo.utils.CommonUtils;
import com.cydatix.lolvideo.utils.IOUtils;
import com.cydatix.lolvideo.utils.Logger;
import com.cydatix.lolvideo.utils.UrlUtils;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class CheckVersionTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = CheckVersionTask.class.getName();
    /**
     * The value is 604,800,000 ms, which still fits in an int, so the constant expression does not
     * overflow before widening to long.
     */
    private static final long A_WEEK = 7 * 24 * 60 * 60 * 1000;
    private PreferenceDao prefDao;
    /**
     * The reference is weak so a queued task does not keep a finished activity alive; the UI step
     * is skipped once the reference is cleared.
     */
    private WeakReference<Activity> actRef;
    /**
     * This stays 0 if the package lookup fails, so any positive remote "vc" then counts as newer.
     */
    private int versionNumber;
    /**
     * When true, the weekly throttle is bypassed and a "latest" toast is shown when no update URL
     * comes back.
     */
    private boolean forceCheck = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the task, so
     * construction must happen on a thread with a Looper.
     */
    private Handler handler;

    public CheckVersionTask(Activity act, boolean notifyIsLatest) {
        prefDao = CommonUtils.getDaoSession(act.getApplication()).getPreferenceDao();
        actRef = new WeakReference<Activity>(act);
        forceCheck = notifyIsLatest;
        handler = new Handler();

        try {
            PackageInfo pinfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
            versionNumber = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "package information missing", e.getMessage());
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Only the first matching row is used, even if several exist.
        final List<Preference> result = prefDao.queryRaw("where code = 'last_check_version'");
        Preference pref;
        String updateUrl = null;

        if (result.isEmpty()) {
            // A new row has a null id, which later selects insert instead of update.
            pref = new Preference();
            pref.setCode("last_check_version");
        } else {
            pref = result.get(0);
        }

        // The check is skipped only if it is not forced, a row exists and the stored time is under
        // a week old. For example, 3 days ago gives 259,200,000 < 604,800,000, so it is skipped.
        // The isEmpty test keeps a fresh row's unset value away from parseDateTime.
        if (!forceCheck && !result.isEmpty()
                && System.currentTimeMillis() - ViewUtils.parseDateTime(pref.getValue()).getTime() < A_WEEK) {
            Logger.debug(TAG, "The version check has been performed within a week, we'll skip it this time");
        } else {
            try {
                JSONObject json = IOUtils.getJson(UrlUtils.getCheckVersionUrl());
                // The timestamp is saved right after a successful fetch, before "error" is
                // checked, so an error reply still postpones the next unforced check by a week. A
                // thrown fetch writes nothing.
                pref.setValue(ViewUtils.formatDateTime(System.currentTimeMillis()));

                if (pref.getId() != null) {
                    prefDao.update(pref);
                } else {
                    prefDao.insert(pref);
                }

                if (json.has("error")) {
                    Logger.warn(TAG, "Check version with error return: %s", json.getString("error"));
                } else {
                    String versionCode = json.getString("vc");

                    // The comparison is numeric, so "12" against installed 11 returns the URL. A
                    // non-numeric "vc" throws and is caught below.
                    if (Integer.parseInt(versionCode) > versionNumber) {
                        Logger.info(TAG, "New version : %s, old version :%d, upgrade begin", versionCode, versionNumber);
                        updateUrl = json.getString("url");
                    }
                }
            } catch (Exception e) {
                // Every failure ends here and returns null, which leads to the same outcome as
                // finding no newer version.
                Logger.warn(TAG, "Check version with exception. %s", e.getMessage());
            }
        }

        return updateUrl;
    }

    @Override
    protected void onPostExecute(final String url) {
        // The UI work is posted to the handler's thread to run after the current message.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The activity may already have been collected, in which case nothing is shown.
                Activity act = actRef.get();

                if (act != null) {
                    if (forceCheck && url == null) {
                        Toast.makeText(act, R.string.versionIsLatest, Toast.LENGTH_SHORT).show();
                    } else if (url != null) {
                        // Ask whether or not to perform the update
                        showUpdateDialog(act, url);
                    }
                }
            }
        });
    }

    /**
     * Both buttons share one listener, but only the positive button acts; the negative one just
     * lets the dialog close.
     */
    private void showUpdateDialog(final Activity act, final String url) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (act != null) {
                            startDownloadIntent(act, url);
                        }
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(R.string.updateConfirm).setPositiveButton(R.string.confirm, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener).show();
    }

    /**
     * Opens the URL with ACTION_VIEW in whichever app handles it; startActivity throws if no app
     * can.
     */
    private void startDownloadIntent(Activity act, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        act.startActivity(browserIntent);
    }

}
