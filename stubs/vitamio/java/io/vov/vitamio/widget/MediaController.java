// Plain stand-in for Vitamio's MediaController, written for this project: no decoding or
// rendering, and no control panel; it only keeps what the panel would work with.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;

public class MediaController {

    /**
     * What a controller drives; VideoView is one.
     */
    public interface MediaPlayerControl {
        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);
    }

    private View anchor;
    private MediaPlayerControl player;
    private String fileName;

    public MediaController(Context context) {
    }

    public void setAnchorView(View view) {
        anchor = view;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    public void setFileName(String name) {
        fileName = name;
    }
}
