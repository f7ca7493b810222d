package com.cydatix.lolvideo.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen. Holds the paused flag that subclasses and their fragments set to hold
 * periodic work, such as the home page's bulletin rolling.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Set on the main thread and read by scheduler threads.
     */
    private volatile boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }
}
