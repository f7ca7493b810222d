/*
 * Checks how HandleWifiStatusChangeService moves cached videos when the Wi-Fi supplicant
 * connection changes. setUp seeds videos 1 to 3 in states 1, 0 and 2. wifi sends the broadcast,
 * takes the service start that the broadcast leads to, and runs that service by hand, because
 * Robolectric only records started services.
 */
package com.cydatix.lolvideo.service;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.cydatix.lolvideo.LolVideoApplication;
import com.cydatix.lolvideo.dao.CacheVideoDao;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.model.CacheVideo;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Losing Wi-Fi parks running downloads in state 5, getting it back re-sends them. */
@RunWith(RobolectricTestRunner.class)
public class HandleWifiStatusChangeServiceTest {

    private CacheVideo[] videos = new CacheVideo[3];

    private DaoSession dao;

    @Before
    public void setUp() {
        Phone.setUp();
        dao = ((LolVideoApplication) RuntimeEnvironment.getApplication()).daoSession;
        // Two rows are downloads in progress, and the third, in state 2, must be left alone both
        // ways.
        int[] states = { 1, 0, 2 };
        for (int i = 0; i < 3; i++) {
            videos[i] = new CacheVideo(i + 1L, "v", "http://x", "{}", "1", null, 0L, 0L, states[i], new Date(i));
            dao.getCacheVideoDao().insert(videos[i]);
        }
    }

    @Test
    public void disconnectParksAndReconnectResends() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        wifi(false);
        // Videos 1 and 2, in states 1 and 0, are parked, and nothing is started.
        assertEquals(2, stored(5));
        assertNull(app.getNextStartedService());

        wifi(true);
        // There is one DownloadVideoService start for each parked video: video 1 first, then video
        // 2.
        for (int i = 0; i < 2; i++) {
            Intent download = app.getNextStartedService();
            assertEquals(DownloadVideoService.class.getName(), download.getComponent().getClassName());
            assertEquals(videos[i].getId(), (Long) download.getLongExtra(DownloadVideoService.EXTRA_VIDEO_ID, 0));
        }
        // Both re-sent rows are back in state 0, no third start follows, and video 3 is still in
        // state 2.
        assertEquals(2, stored(0));
        assertNull(app.getNextStartedService());
        assertEquals(1, stored(2));
    }

    private long stored(int state) {
        return dao.getCacheVideoDao().queryBuilder().where(CacheVideoDao.Properties.State.eq(state)).buildCount().count();
    }

    private void wifi(boolean connected) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, connected));
        // Lets the broadcast be delivered before the recorded start is read.
        Phone.idle(100);
        Intent change = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(HandleWifiStatusChangeService.class, change).create().get().onHandleIntent(change);
    }
}
