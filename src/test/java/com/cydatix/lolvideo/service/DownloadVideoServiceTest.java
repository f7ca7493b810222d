/*
 * Drives DownloadVideoService under Robolectric against the stub server that Phone sets up, and
 * checks the database rows and notifications the service leaves. Tests seed CacheVideo and MyTask
 * rows through the application's DaoSession, run onHandleIntent on the test thread through handle,
 * then poll with awaitState or stored until exactly one row holds the expected state and
 * downloaded size. Robolectric records a started service without running it, so every test builds
 * and runs the service itself. The dao field is shared by all helpers and is set again before each
 * test.
 */
package com.cydatix.lolvideo.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cydatix.lolvideo.LolVideoApplication;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.CacheVideoDao.Properties;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.MyTask;
import com.cydatix.lolvideo.ui.activity.PersonalCenterActivity;
import com.cydatix.lolvideo.ui.activity.VideoDetailActivity;
import com.cydatix.lolvideo.utils.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.dao.query.QueryBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.Phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads and their states: finish, resume, failure and retry, no space. A worker that finds no data
 * waits 10 s before it reads again, so a download can take far longer than its few KB suggest.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadVideoServiceTest {

    /**
     * Segment addresses are this prefix plus a sequence number; task stores such an address, and
     * resumesAPartialSegment fetches the same one to get the bytes the service should end with.
     */
    private static final String SEGMENT_URL = "http://api.3g.youku.com/seg/XNjQ1MDAwMDAx/";

    private DaoSession dao;

    @Before
    public void setUp() {
        Phone.setUp();
        // The application's own session, so rows written here are the rows the service reads and
        // writes.
        dao = ((LolVideoApplication) RuntimeEnvironment.getApplication()).daoSession;
    }

    /**
     * The detail screen's button first refuses without Wi-Fi, then starts the service; video 2
     * ends as three segment files, a playlist, one notification and a row stored with 65536 bytes
     * downloaded, and a third click finds the video already cached.
     */
    @Test
    public void downloadsEverySegmentFromDetail() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("com.cydatix.lolvideo.activity.VIDEO_ID", 2L);
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, open).setup().get();
        // The button is clicked only once the detail screen holds its video.
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            public boolean met() {
                return detail.getVideo() != null;
            }
        }));
        // a failed check starts nothing
        Phone.setWifi(false);
        detail.findViewById(R.id.downloadBtn).performClick();
        noService();
        assertEquals(detail.getString(R.string.noWifi), ShadowToast.getTextOfLatestToast());
        Phone.setWifi(true);

        detail.findViewById(R.id.downloadBtn).performClick();
        // The recorded start intent is run by hand below, since Robolectric does not run started
        // services.
        Intent started = nextService();
        assertEquals(detail.getString(R.string.downloadStarted), ShadowToast.getTextOfLatestToast());

        DownloadVideoService service = Robolectric.buildService(DownloadVideoService.class, started).create().get();
        service.onHandleIntent(started);
        final NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        final CacheVideo cache = dao.getCacheVideoDao().load(2L);
        assertTrue(Phone.idleUntil(120000, new Phone.Condition() {
            public boolean met() {
                // Exactly one notification, and exactly one stored row for video 2 in state 4 with
                // all 65536 bytes counted.
                return shadowOf(nm).size() == 1 && stored(2L, 4, 65536L) == 1;
            }
        }));
        assertEquals(65536L, (long) cache.getTotalSize());
        List<MyTask> tasks = cache.getTasks();
        assertEquals(3, tasks.size());
        for (MyTask task : tasks) {
            // Each segment file on disk is as long as the size its task records.
            assertEquals((long) task.getTotalSize(), new File(task.getFile()).length());
        }
        String playlist = new String(Files.readAllBytes(new File(cache.getFile()).toPath()), "UTF-8");
        // The playlist lists the three segments in task order with durations 45, 45 and 30 and
        // closes with the end tag; the playlist text is the failure message.
        assertTrue(playlist, playlist.contains("#EXTINF:45,\nfile:/" + tasks.get(0).getFile() + "\n#EXTINF:45,\nfile:/"
                + tasks.get(1).getFile() + "\n#EXTINF:30,\nfile:/" + tasks.get(2).getFile() + "\n#EXT-X-ENDLIST"));
        Intent opens = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // The notification opens the personal center screen.
        assertEquals(PersonalCenterActivity.class.getName(), opens.getComponent().getClassName());

        detail.findViewById(R.id.downloadBtn).performClick();
        // The video is cached already, so no service starts and the toast says so.
        noService();
        assertEquals(detail.getString(R.string.downloadExists), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The task file already holds the first 10000 bytes of the served segment, and both the task
     * and the video record 10000 downloaded; the finished file must equal the whole served
     * segment, so bytes written at the wrong offset show as a mismatch.
     */
    @Test
    public void resumesAPartialSegment() throws Exception {
        CacheVideo cache = video(2);
        MyTask task = task(cache, "1");
        byte[] served = read(SEGMENT_URL + "1");
        FileOutputStream out = new FileOutputStream(task.getFile());
        out.write(served, 0, 10000);
        out.close();
        task.setDownloadedSize(10000L);
        dao.getMyTaskDao().update(task);
        cache.setDownloadedSize(10000L);
        cache.update();

        awaitState(handle(1L), cache, 4);
        // With a single segment, the video's file is that segment's own file.
        assertEquals(task.getFile(), cache.getFile());
        assertEquals(1, stored(1L, 4, 40960L));
        assertArrayEquals(served, Files.readAllBytes(new File(task.getFile()).toPath()));
    }

    @Test
    public void failedTasksAreDroppedOnRetry() throws Exception {
        CacheVideo cache = video(2);
        // an earlier reply listed a second segment that the server no longer has
        MyTask gone = task(cache, "2");

        // The first run stores state 3; the second run is the retry, which must reach state 4 with
        // the stale task's file deleted, one task row left and a 40960-byte video file.
        awaitState(handle(1L), cache, 3);
        awaitState(handle(1L), cache, 4);
        assertFalse(new File(gone.getFile()).exists());
        assertEquals(1, dao.getMyTaskDao().count());
        assertEquals(40960L, new File(cache.getFile()).length());
    }

    /** A paused download whose address can't be renewed goes on with the stored one. */
    @Test
    public void pausedDownloadGoesOnWithoutRenewedAddress() throws Exception {
        CacheVideo cache = video(2);
        cache.setParams("{\"video_id\":\"gone\"}");
        cache.update();
        task(cache, "1");
        // The stored task address is still enough to reach state 4.
        awaitState(handle(1L), cache, 4);
    }

    @Test
    public void failsWithoutSpace() throws Exception {
        // registerStats takes the block count, free blocks and available blocks, so the external
        // storage reports no free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 0, 0);
        video(0);
        // Threads from earlier tests can still be alive, so only threads beyond this snapshot
        // count as left behind.
        final Set<Thread> before = downloadThreads();
        DownloadVideoService service = handle(1L);
        // There is no wait here: the failure, state 3 with nothing downloaded, is stored before
        // onHandleIntent returns.
        assertEquals(1, stored(1L, 3, 0L));
        // the destroyed service leaves no thread behind
        service.onDestroy();
        // Passes once every thread named like a download worker was already alive before handle.
        assertTrue(Phone.idleUntil(5000, new Phone.Condition() {
            public boolean met() {
                return before.containsAll(downloadThreads());
            }
        }));

        // removed storage has no space, whatever it had
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // Space is reported now, but the storage state says removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        handle(1L);
        assertEquals(1, stored(1L, 3, 0L));
    }

    private static Set<Thread> downloadThreads() {
        // getAllStackTraces lists live threads; the prefix is the one DownloadThreadFactory gives
        // its thread names.
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("download-")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    private static void noService() {
        // Gives any start the click triggers a second to be recorded before asserting that none
        // was.
        Phone.idle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private Intent nextService() {
        // The one-element array lets the anonymous condition hand back the intent it polled.
        final Intent[] started = new Intent[1];
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            public boolean met() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                return started[0] != null;
            }
        }));
        return started[0];
    }

    private CacheVideo video(int state) {
        // Video 1 with a size of 40960, nothing downloaded and the given state; its params carry
        // the same video id that SEGMENT_URL holds.
        CacheVideo cache = new CacheVideo(1L, "v1", "http://x/play/1", "{\"video_id\":\"XNjQ1MDAwMDAx\"}", "1", null,
                40960L, 0L, state, new Date());
        dao.getCacheVideoDao().insert(cache);
        return cache;
    }

    private MyTask task(CacheVideo cache, String seq) throws Exception {
        // The file lives under the download path at 1/seq and is created empty along with its
        // parents, so a task file exists on disk with nothing written yet.
        String file = AndroidUtils.getDownloadPath(RuntimeEnvironment.getApplication(), "1/" + seq);
        new File(file).getParentFile().mkdirs();
        new File(file).createNewFile();
        // The task for segment seq holds its address, its file, 40960 to download and 0 done, and
        // links to the given video.
        MyTask task = new MyTask(null, SEGMENT_URL + seq, file, seq, 0L, 40960L, 0L, 1, 62, cache.getId());
        dao.getMyTaskDao().insert(task);
        return task;
    }

    private DownloadVideoService handle(long videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadVideoService.class)
                .putExtra(DownloadVideoService.EXTRA_VIDEO_ID, videoId);
        // create runs onCreate, then onHandleIntent is called directly on the test thread; the
        // service is returned so callers can reach its NotificationManager or destroy it.
        DownloadVideoService service = Robolectric.buildService(DownloadVideoService.class, intent).create().get();
        service.onHandleIntent(intent);
        return service;
    }

    /** Waits for the state; for 4 also for the notification that the worker shows last. */
    private void awaitState(DownloadVideoService service, final CacheVideo cache, final int state) {
        final NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The long limit covers the worker's waits between reads.
        assertTrue(Phone.idleUntil(120000, new Phone.Condition() {
            public boolean met() {
                return stored(cache.getId(), state, null) == 1 && (state != 4 || shadowOf(nm).size() == 1);
            }
        }));
    }

    /** Rows stored (not just held in memory) with the id, the state and, unless null, the downloaded size. */
    private long stored(long id, int state, Long downloaded) {
        QueryBuilder<CacheVideo> rows = dao.getCacheVideoDao().queryBuilder().where(Properties.Id.eq(id),
                Properties.State.eq(state));
        // A second where is ANDed with the conditions already given to greenDAO's QueryBuilder.
        if (downloaded != null) {
            rows.where(Properties.DownloadedSize.eq(downloaded));
        }
        return rows.buildCount().count();
    }

    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads in 8 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
