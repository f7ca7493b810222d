/*
 * Seeds six cached videos with download states 0 to 5, starts the launcher and waits for the
 * activity it starts. That intent is passed through a Parcel, as on a device, and its home-page
 * extras are checked. The test then drains the services the application has started until two
 * different video ids have been re-sent to DownloadVideoService, and requires exactly ids 1 and 2.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.os.Parcel;

import com.cydatix.lolvideo.LolVideoApplication;
import com.cydatix.lolvideo.dao.CacheVideoDao;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.model.Bulletin;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.model.RecordFilter;
import com.cydatix.lolvideo.model.VideoCatalog;
import com.cydatix.lolvideo.service.DownloadVideoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the same Phone setup.
        Phone.setUp();
    }

    /** The splash hands the main data to the home page and re-sends the pending downloads. */
    @Test
    public void splashOpensHomeWithMainDataAndResendsPendingDownloads() {
        CacheVideoDao cache = ((LolVideoApplication) RuntimeEnvironment.getApplication()).daoSession.getCacheVideoDao();
        // Each id is state + 1, so the rows are id 1 with state 0 up to id 6 with state 5; only
        // ids 1 and 2 (states 0 and 1) are expected to be re-sent.
        for (int state = 0; state <= 5; state++) {
            cache.insert(new CacheVideo(state + 1L, "v" + state, null, null, null, null, 0L, 0L, state, new Date()));
        }

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The returned intent is the one the launcher started, waited for up to 20000 ms.
        Intent sent = Phone.waitForStart(launcher, 20000);
        // delivered the way the system does, through a parcel
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what was just written; reading from the
        // end position would give an empty or broken intent.
        parcel.setDataPosition(0);
        Intent home = Intent.CREATOR.createFromParcel(parcel);

        // Every extra below is read from the unparcelled copy, so each model list must survive its
        // Parcelable round trip.
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        ArrayList<Bulletin> bulletins = home.getParcelableArrayListExtra(HomePageActivity.EXTRA_BULLETINS);
        assertEquals(3, bulletins.size());
        assertEquals("总决赛第一场全程回顾", bulletins.get(0).title);
        assertEquals(11, bulletins.get(0).videoId);
        ArrayList<VideoCatalog> catalogs = home.getParcelableArrayListExtra(HomePageActivity.EXTRA_CATALOGS);
        assertEquals(8, catalogs.size());
        assertEquals("teachVideo", catalogs.get(3).code);
        assertEquals(5, catalogs.get(3).videos.size());
        assertEquals(8, home.<LolHero>getParcelableArrayListExtra(HomePageActivity.EXTRA_HEROS).size());
        assertEquals(3, home.<Announcer>getParcelableArrayListExtra(HomePageActivity.EXTRA_ANNOUNCERS).size());
        assertEquals(11, home.<RecordFilter>getParcelableArrayListExtra(HomePageActivity.EXTRA_FILTERS).size());
        // Only requires some positive height; 0 is the default when the extra is missing.
        assertTrue(home.getIntExtra(HomePageActivity.EXTRA_BULLETIN_HEIGHT, 0) > 0);

        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Set<Long> resent = new HashSet<Long>();
        Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                // Takes every queued service start on each poll, so starts that arrive together
                // are all counted.
                for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
                    assertEquals(DownloadVideoService.class.getName(), i.getComponent().getClassName());
                    // A start without a "video" extra would add -1 and make the final set
                    // comparison fail.
                    resent.add(i.getLongExtra("video", -1));
                }
                // The set drops repeats, so two starts for the same id do not end the wait.
                return resent.size() >= 2;
            }
        });
        // An id other than 1 or 2 collected during the wait also fails here.
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L)), resent);
    }
}
