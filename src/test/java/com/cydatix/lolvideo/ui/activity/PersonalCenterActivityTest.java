/*
 * Tests the personal center's three pager pages, My cache at index 0, favourites at 1 and history
 * at 2, on rows written straight into the application's DaoSession. Each test inserts its data
 * first and then calls open, which builds the activity and idles 200 ms so the pages can load.
 * page, list and count walk from the pager to a page's fragment, its list and its row count
 * without headers. The cache test checks playing a finished video and pausing then resuming an
 * unfinished one, and the delete test checks the two-tap delete and that the cache page's
 * scheduler stops with the activity.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatix.lolvideo.LolVideoApplication;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.CacheVideoDao;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.model.CacheVideo;
import com.cydatix.lolvideo.model.MyFav;
import com.cydatix.lolvideo.model.MyHist;
import com.cydatix.lolvideo.model.MyTask;
import com.cydatix.lolvideo.service.DownloadVideoService;
import com.cydatix.lolvideo.ui.adapter.BaseFragmentPagerAdapter;
import com.cydatix.lolvideo.ui.fragment.LocalVideoListFragment;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cache, favourites and history. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

    /**
     * Set in setUp from the application's daoSession; the tests insert through it and read it back
     * for their checks.
     */
    private DaoSession dao;

    /**
     * Assigned only by open, so it is null until a test calls open.
     */
    private PersonalCenterActivity center;

    /**
     * Kept so a test can destroy the activity after its checks.
     */
    private ActivityController<PersonalCenterActivity> controller;

    @Before
    public void setUp() {
        Phone.setUp();
        dao = ((LolVideoApplication) RuntimeEnvironment.getApplication()).daoSession;
    }

    @Test
    public void showsCacheFavouritesAndHistory() throws Exception {
        // Video 1 is unfinished (state 1, time 1000); video 2 has state 4, a later time and a real
        // file, and shows as row 0 of the cache list.
        cache(1L, 1, 1000);
        CacheVideo done = cache(2L, 4, 2000);
        done.setFile(file("2.m3u8"));
        done.update();
        dao.getMyFavDao().insert(new MyFav(3L, null, null, null, "fav", new Date()));
        // Twelve history rows, row i stamped i minutes, so hist12 is the newest.
        for (long i = 1; i <= 12; i++) {
            dao.getMyHistDao().insert(new MyHist(i, null, null, null, "hist" + i, new Date(i * 60000)));
        }
        open();
        final ListView history = list(2);
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            public boolean met() {
                // History first shows 10 of the 12 rows; favourites shows its one row.
                return count(history) == 10 && count(list(1)) == 1;
            }
        }));
        // Position 1 is read on the header-wrapping adapter and holds the newest entry, hist12.
        assertEquals("hist12", ((MyHist) history.getAdapter().getItem(1)).getTitle());

        ((LocalVideoListFragment<?>) page(2)).onPullUpToRefresh(null);
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            public boolean met() {
                // The pull-up loads the two remaining history rows.
                return count(history) == 12;
            }
        }));
        // getChildAt takes an index among visible children, so the first visible position is
        // subtracted from the adapter position 1.
        history.performItemClick(history.getChildAt(1 - history.getFirstVisiblePosition()), 1, 0);
        Intent detail = shadowOf(center).getNextStartedActivity();
        // The tapped history row carries video id 12 into the detail intent.
        assertEquals(12L, detail.getLongExtra("com.cydatix.lolvideo.activity.VIDEO_ID", 0));

        ListView cached = (ListView) page(0).getView().findViewById(android.R.id.list);
        assertEquals(2, cached.getAdapter().getCount());
        // Row 0 is video 2, and its play button starts the player with that video's file path as
        // the intent data.
        cached.getChildAt(0).findViewById(R.id.playBtn).performClick();
        Intent play = shadowOf(center).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(done.getFile(), play.getData().toString());

        View row = cached.getChildAt(1);
        // The constructor in cache passes 20480 bytes, and 20480 / 1024 gives "20.00 KB".
        assertEquals("20.00 KB", ((TextView) row.findViewById(R.id.downloadedSize)).getText().toString());
        row.findViewById(R.id.downloadAction).performClick();
        // Tapping the action on unfinished video 1 moves it from state 1 to state 2.
        assertEquals(1, stored(2));
        // the list refreshes each second; the button then resumes
        final ListView rows = cached;
        // The button's drawable changes only on the list's periodic refresh, so this polls for the
        // start selector.
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            public boolean met() {
                ImageButton action = (ImageButton) rows.getChildAt(1).findViewById(R.id.downloadAction);
                return shadowOf(action.getDrawable()).getCreatedFromResId() == R.drawable.btn_download_start_selector;
            }
        }));
        cached.getChildAt(1).findViewById(R.id.downloadAction).performClick();
        // The second tap moves video 1 to state 0 and leads to a service start.
        assertEquals(1, stored(0));
        final Intent[] resume = new Intent[1];
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            public boolean met() {
                // Takes one queued service start per poll until one appears.
                resume[0] = shadowOf(center.getApplication()).getNextStartedService();
                return resume[0] != null;
            }
        }));
        // The resumed download is addressed by the cached video's id, 1.
        assertEquals(1L, resume[0].getLongExtra(DownloadVideoService.EXTRA_VIDEO_ID, 0));
    }

    @Test
    public void deletesOnSecondTapWithItsFiles() throws Exception {
        // One cached video in state 2 with a file, plus two task rows whose files lie under the
        // download path "1/".
        CacheVideo cache = cache(1L, 2, 1000);
        cache.setFile(file("1.m3u8"));
        cache.update();
        for (String seq : new String[] { "1", "2" }) {
            dao.getMyTaskDao().insert(new MyTask(null, "http://x/" + seq, file("1/" + seq), seq, 0L, 20480L, 10240L, 1, 45, 1L));
        }
        open();
        ListView cached = (ListView) page(0).getView().findViewById(android.R.id.list);
        View delete = cached.getChildAt(0).findViewById(R.id.delete);
        // The first tap only asks for a repeat; the row stays in the database.
        delete.performClick();
        assertEquals(center.getString(R.string.repeatToDelete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao.getCacheVideoDao().count());

        // The second tap removes the cache row, every task row, the video file, the "1" download
        // directory, and leaves the noRecord view showing.
        delete.performClick();
        assertEquals(center.getString(R.string.cacheDeleted), ShadowToast.getTextOfLatestToast());
        assertNull(dao.getCacheVideoDao().load(1L));
        assertEquals(0, dao.getMyTaskDao().count());
        assertFalse(new File(cache.getFile()).exists());
        assertFalse(new File(AndroidUtils.getDownloadPath(center, "1")).exists());
        assertEquals(View.VISIBLE, page(0).getView().findViewById(R.id.noRecord).getVisibility());

        // the progress ticks end with the page's view
        Fragment cachePage = page(0);
        controller.destroy();
        // The page's "scheduler" field is read by reflection because it is not exposed; after
        // destroy it must be shut down.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(cachePage, "scheduler")).isShutdown());
    }

    private long stored(int state) {
        // Counts cached videos whose state equals the given value.
        return dao.getCacheVideoDao().queryBuilder().where(CacheVideoDao.Properties.State.eq(state)).buildCount().count();
    }

    private void open() {
        // Builds the activity through create, start and resume with an explicit intent, and keeps
        // the controller for destroy.
        controller = Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class)).setup();
        center = controller.get();
        // 200 ms of idling lets the pages load the rows inserted before open.
        Phone.idle(200);
    }

    private Fragment page(int index) {
        ViewPager pager = (ViewPager) center.findViewById(R.id.mainPager);
        // Returns the fragment the adapter registered at that index.
        return ((BaseFragmentPagerAdapter) pager.getAdapter()).getRegisteredFragment(index);
    }

    private ListView list(int index) {
        // Unwraps the pull-to-refresh widget to reach its inner ListView.
        return ((PullToRefreshListView) page(index).getView().findViewById(R.id.resultList)).getRefreshableView();
    }

    private static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Gives 0 before the page sets an adapter; otherwise counts the wrapped adapter's rows, so
        // header and footer views are left out.
        return adapter == null ? 0 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    private CacheVideo cache(long id, int state, long time) {
        // Every cached row shares these values and differs only in id, state and time; the 20480
        // here is behind the "20.00 KB" check.
        CacheVideo cache = new CacheVideo(id, "video" + id, "http://x/" + id, "{}", "1", null, 40960L, 20480L, state,
                new Date(time));
        dao.getCacheVideoDao().insert(cache);
        return cache;
    }

    private static String file(String name) throws Exception {
        // Creates the parent directories and an empty file under the app's download path and
        // returns its path, which the tests store as a row's file.
        File file = new File(AndroidUtils.getDownloadPath(RuntimeEnvironment.getApplication(), name));
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file.getPath();
    }
}
