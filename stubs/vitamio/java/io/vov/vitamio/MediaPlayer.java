// Plain stand-in for Vitamio's MediaPlayer, written for this project: no decoding or rendering;
// it only keeps a play position against the clock over a nominal duration.
package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MediaPlayer {

    /** Length given to every source, as the real one can't be read without decoding. */
    private static final long NOMINAL_DURATION = 10 * 60 * 1000;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompletionListener completionListener;
    private float speed = 1.0f;
    /** Position in ms at startedAt, or the whole position while paused. */
    private long position = 0;
    /** Uptime when playing (re)started; -1 while paused. */
    private long startedAt = -1;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = NOMINAL_DURATION;
            startedAt = -1;
            if (completionListener != null) {
                completionListener.onCompletion(MediaPlayer.this);
            }
        }
    };

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setPlaybackSpeed(float speed) {
        restartClock();
        this.speed = speed;
        scheduleCompletion();
    }

    public void start() {
        if (startedAt < 0 && position < NOMINAL_DURATION) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(completion);
    }

    /**
     * Stops the clock for good; the player is not used again.
     */
    public void release() {
        pause();
        completionListener = null;
    }

    public void seekTo(long msec) {
        position = Math.max(0, Math.min(NOMINAL_DURATION, msec));
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        scheduleCompletion();
    }

    public long getCurrentPosition() {
        if (startedAt < 0) {
            return position;
        }
        long played = (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return Math.min(NOMINAL_DURATION, position + played);
    }

    public long getDuration() {
        return NOMINAL_DURATION;
    }

    /**
     * Folds the time played so far into position, so a new speed counts from now.
     */
    private void restartClock() {
        if (startedAt >= 0) {
            position = getCurrentPosition();
            startedAt = SystemClock.uptimeMillis();
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (startedAt >= 0 && speed > 0) {
            handler.postDelayed(completion, (long) ((NOMINAL_DURATION - getCurrentPosition()) / speed));
        }
    }
}
