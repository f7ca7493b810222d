/*
 * Turns a video page URL into playable URLs off the main thread and reports the outcome to a
 * listener. The constructor maps the source string to a VideoSourceTypeEnum and parses the
 * optional params string as a JSON object. doInBackground uses the Youku handler for Youku
 * sources; otherwise it only resolves the URL's redirect. onPostExecute passes a non-null result
 * to onVideoLoaded and reports anything else as a failure.
 */
package com.cydatix.lolvideo.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.cydatix.lolvideo.utils.IOUtils;
import com.cydatix.lolvideo.utils.Logger;
import com.cydatix.lolvideo.video.VideoSourceTypeEnum;
import com.cydatix.lolvideo.video.VideoUrls;
import com.cydatix.lolvideo.video.YoukuVideoHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A task that resolves a video url into playable video urls,
 * depending on the declared video source type.
 */
public class LoadVideoTask extends AsyncTask<Void, Void, VideoUrls> {
    private static final String TAG = LoadVideoTask.class.getName();
    private String url;
    private OnVideoLoadingListener l;
    private VideoSourceTypeEnum sourceType;
    /**
     * This is null when params is empty or fails to parse as JSON; the parse error is only logged.
     */
    private JSONObject handlerParams;

    public LoadVideoTask(String url, String source, String params, OnVideoLoadingListener l) {
        this.url = url;
        // A null from from() is treated in doInBackground as no declared source.
        sourceType = VideoSourceTypeEnum.from(source);
        this.l = l;

        try {
            handlerParams = TextUtils.isEmpty(params) ? null : (JSONObject)
                    new JSONTokener(params).nextValue();
        } catch (JSONException e) {
            Logger.debug(TAG, "Parse json failed. %s.", e.getMessage());
        }
    }

    @Override
    protected VideoUrls doInBackground(Void... params) {
        VideoUrls urls;

        // A null type and any type other than Youku both fall back to plain redirect resolution.
        if(sourceType == null) {
            Logger.debug(TAG, "No specific source type is declared, just handle the redirect will be ok. Translating url >>> %s", url);
            urls = VideoUrls.newInstance(IOUtils.resolveRedirect(url));
        } else {
            Logger.debug(TAG, "Video source type declared >>> %s", sourceType);

            switch (sourceType) {
                case Youku:
                    Logger.debug(TAG, "It is a youku video. We'll use the YoukuVideoHandler to handle this request.");
                    // The parsed params, possibly null, are passed along with the original URL.
                    urls = YoukuVideoHandler.getInstance().getVideoUrl(this.handlerParams, this.url);
                    break;

                default:
                    Logger.debug(TAG, "No suitable source type decoder detected, we'll just handle the url redirect instead");
                    urls = VideoUrls.newInstance(IOUtils.resolveRedirect(url));
                    break;
            }
        }

        return urls;
    }

    @Override
    protected void onPostExecute(VideoUrls result) {
        super.onPostExecute(result);

        // A null result or a missing listener both take the failure path; onVideoLoadFailed is
        // called only when a listener exists.
        if (l != null && result != null) {
            Logger.info(TAG, "Transformed video path >>> %s", result);
            l.onVideoLoaded(result);
        } else {
            Logger.error(TAG, "Could not load video");

            if (l != null) {
                l.onVideoLoadFailed();
            }
        }
    }

    /**
     * Both callbacks are invoked from onPostExecute, so they run on the main thread.
     */
    public interface OnVideoLoadingListener {
        void onVideoLoaded(VideoUrls urls);
        void onVideoLoadFailed();
    }

}
