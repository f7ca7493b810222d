// Plain stand-in for Vitamio's VideoView, written for this project: no decoding or rendering;
// it checks on a background thread that the source can be opened, then reports it prepared
// (and plays a clock) or failed, on the main thread.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class VideoView extends View implements MediaController.MediaPlayerControl {

    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int TIMEOUT = 10 * 1000;
    private static final String FILE_PREFIX = "file://";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    /** The prepared player; null until a source is open. */
    private MediaPlayer player;
    /** Opens started; the result of an older one is dropped. */
    private int openCount = 0;
    /** Cleared by pause(), set by resume(): whether a prepared source plays. */
    private boolean playWhenReady = true;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setMediaController(MediaController controller) {
        controller.setAnchorView(this);
        controller.setMediaPlayer(this);
    }

    /**
     * Opens a local path, a file:// uri or an http(s) url: prepared when the file exists or the
     * server answers below 400, else an error.
     */
    public void setVideoPath(final String path) {
        stopPlayback();
        final int open = openCount;
        Thread opener = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean opened = canOpen(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onOpened(open, opened);
                    }
                });
            }
        }, "video-open");
        opener.setDaemon(true);
        opener.start();
    }

    private void onOpened(int open, boolean opened) {
        if (open != openCount) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        if (opened) {
            player = mp;
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            if (playWhenReady) {
                mp.start();
            }
        } else if (errorListener != null) {
            errorListener.onError(mp, MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private static boolean canOpen(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                try {
                    return conn.getResponseCode() < 400;
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return new File(lower.startsWith(FILE_PREFIX) ? path.substring(FILE_PREFIX.length()) : path).isFile();
    }

    @Override
    public void pause() {
        playWhenReady = false;
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        playWhenReady = true;
        if (player != null) {
            player.start();
        }
    }

    /**
     * Closes the source; an open still in progress is dropped.
     */
    public void stopPlayback() {
        openCount++;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The layout mode only scales a rendered picture, and there is none here: it just asks for
     * a new layout pass.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        requestLayout();
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }
}
