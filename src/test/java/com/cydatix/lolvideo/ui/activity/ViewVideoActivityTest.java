/*
 * Tests the video player started three ways: from the detail page's play button, with a local file
 * and touch swipes, and with a failed load off Wi-Fi then given a working address. play builds the
 * activity and idles until the loading view is gone, which marks a prepared video. swipe sends one
 * down, three moves and one up event so the activity's gesture handling sees a full drag.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.video.VideoUrls;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewVideoActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** The detail's play button opens the player, which resolves the video and plays it. */
    @Test
    public void playButtonPlaysTheVideo() {
        // Reuses the detail helpers, so the player is started by the detail page's own play
        // button.
        VideoDetailActivity detail = VideoDetailActivityTest.open(VideoDetailActivityTest.detailIntent(1));
        detail.findViewById(R.id.playBtn).performClick();
        play(shadowOf(detail).getNextStartedActivity());
    }

    /** A downloaded file plays directly; swipes seek by 30 s or change the volume. */
    @Test
    public void localFileSwipesSeekAndChangeVolume() throws Exception {
        // An empty file on external storage stands as the downloaded video.
        File file = new File(Environment.getExternalStorageDirectory(), "1.mp4");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // as My cache starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVideoActivity.class);
        // A local path is given as the data, the way My cache starts the player.
        intent.setData(Uri.parse(file.getPath()));
        intent.putExtra("videoTitle", "1");
        ViewVideoActivity player = play(intent);
        VideoView video = (VideoView) player.findViewById(R.id.surface_view);

        // A 150-pixel drag to the right seeks forward by 30 s, so the position reaches at least
        // 30000 ms.
        swipe(player, 100, 200, 250, 200);
        assertEquals(player.getString(R.string.forward30s), ShadowToast.getTextOfLatestToast());
        assertTrue(video.getCurrentPosition() >= 30000);
        // The first drag left steps back 30 s; the second one reports that the video is already at
        // its beginning.
        swipe(player, 250, 200, 100, 200);
        assertEquals(player.getString(R.string.backward30s), ShadowToast.getTextOfLatestToast());
        swipe(player, 250, 200, 100, 200);
        assertEquals(player.getString(R.string.videoAtBeginning), ShadowToast.getTextOfLatestToast());

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A vertical drag upward from y 400 to 250 raises the music stream volume and shows the
        // overlay.
        swipe(player, 200, 400, 200, 250);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        assertEquals(View.VISIBLE, player.findViewById(R.id.operation_volume_brightness).getVisibility());
        // no seek on a volume swipe: still the three toasts of the seeks
        assertEquals(3, ShadowToast.shownToastCount());
        // After 1000 ms the volume overlay is hidden again.
        Phone.idle(1000);
        assertEquals(View.GONE, player.findViewById(R.id.operation_volume_brightness).getVisibility());
    }

    /** Off Wi-Fi a result with only the high-quality address still plays that address. */
    @Test
    public void onlyHighQualityAddressPlaysOffWifi() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "2.mp4");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // Off Wi-Fi, with data pointing to a path that does not exist, so the first load must
        // fail.
        Phone.setWifi(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVideoActivity.class);
        intent.setData(Uri.parse(file.getPath() + ".gone"));
        final ViewVideoActivity player = Robolectric.buildActivity(ViewVideoActivity.class, intent).setup().get();
        final TextView loading = (TextView) player.findViewById(R.id.loading);
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return player.getString(R.string.videoLoadFailed).equals(loading.getText().toString());
            }
        }));

        // Passes VideoUrls with the first address null and the second the existing file; the
        // player must still play it.
        player.onVideoLoaded(new VideoUrls(null, file.getPath()));
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return loading.getVisibility() == View.GONE;
            }
        }));
    }

    /** Builds the player and runs until its video is prepared. */
    private static ViewVideoActivity play(Intent intent) {
        // Playback is prepared asynchronously; the loading view becoming GONE marks it as ready.
        final ViewVideoActivity player = Robolectric.buildActivity(ViewVideoActivity.class, intent).setup().get();
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return player.findViewById(R.id.loading).getVisibility() == View.GONE;
            }
        }));
        return player;
    }

    private static void swipe(ViewVideoActivity player, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Moves land at one, two and three thirds of the way, 20 ms apart; for 100 to 250 that is
        // x 150, 200 and 250.
        for (int i = 1; i <= 3; i++) {
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 3, y0 + (y1 - y0) * i / 3, 0));
        }
        // The up event at 100 ms ends the gesture at the final point.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
