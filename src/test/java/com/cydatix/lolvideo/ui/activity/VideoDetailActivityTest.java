/*
 * Tests the video detail screen from several entry points, with helpers that
 * VideoDetailActivityTest and ViewVideoActivityTest share. detailIntent builds the intent the
 * app's own OnVideoClick handler starts, and open builds the activity and idles until its pager
 * has an adapter. waitRows then polls a page's list until it shows the expected number of data
 * rows, and fragment, list and tab read pages and tab labels from that pager. Tests cover opening
 * from a home-page snapshot with its history and favourite toggle, paging of comments, trimming of
 * history over fifty rows, and the episode tab.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatix.lolvideo.LolVideoApplication;
import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.dao.DaoSession;
import com.cydatix.lolvideo.dao.MyHistDao;
import com.cydatix.lolvideo.listener.OnVideoClick;
import com.cydatix.lolvideo.model.MyHist;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.adapter.BaseFragmentPagerAdapter;
import com.cydatix.lolvideo.ui.fragment.EpisodeVideoFragment;
import com.cydatix.lolvideo.ui.fragment.VideoCommentListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    /**
     * Set in setUp; read to check history and favourite rows.
     */
    private DaoSession dao;

    @Before
    public void setUp() {
        Phone.setUp();
        dao = ((LolVideoApplication) RuntimeEnvironment.getApplication()).daoSession;
    }

    /** A snapshot on the home page opens the video's detail, which goes into history; the favourite button toggles. */
    @Test
    public void homeSnapshotOpensDetail() {
        final HomePageActivity home = Phone.startHome();
        // Home content loads asynchronously, so this polls for a clickable view tagged with video
        // 1 before tapping it.
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return snapshot(home.getWindow().getDecorView(), 1) != null;
            }
        }));
        snapshot(home.getWindow().getDecorView(), 1).performClick();
        VideoDetailActivity detail = open(shadowOf(home).getNextStartedActivity());
        // Page 1 first shows 10 comments, and page 2 shows the 3 related videos.
        waitRows(detail, 1, 10);
        waitRows(detail, 2, 3);

        assertEquals("盖伦上单对线教学", ((TextView) detail.findViewById(R.id.videoTitle)).getText().toString());
        // For video 1 the third tab is labelled as related videos; for video 11 it shows the
        // episode name instead.
        assertEquals(detail.getString(R.string.relativeVideo), tab(detail, 2));
        // History rows are keyed by video id, so opening video 1 creates row 1.
        assertNotNull(dao.getMyHistDao().load(1L));

        View fav = detail.findViewById(R.id.menuRight);
        // Each tap flips the button's selected state, adds or removes favourite row 1, and shows
        // the matching toast.
        fav.performClick();
        assertTrue(fav.isSelected());
        assertNotNull(dao.getMyFavDao().load(1L));
        assertEquals(detail.getString(R.string.addToMyFavSuccess), ShadowToast.getTextOfLatestToast());
        fav.performClick();
        assertFalse(fav.isSelected());
        assertNull(dao.getMyFavDao().load(1L));
        assertEquals(detail.getString(R.string.removeFromMyFavSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentsPullUpLoadsTheNextPage() {
        VideoDetailActivity detail = open(detailIntent(1));
        waitRows(detail, 1, 10);
        PullToRefreshListView comments = list(detail, 1);
        // 12 comments: pulling up stays possible after the first 10
        assertEquals(PullToRefreshBase.Mode.BOTH, comments.getMode());
        ((VideoCommentListFragment) fragment(detail, 1)).onPullUpToRefresh(comments);
        waitRows(detail, 1, 12);
        // With all 12 loaded, only pull-from-start remains, so no further page is requested.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, comments.getMode());

        // a comment is no video: tapping it opens nothing
        ListView lv = comments.getRefreshableView();
        // The first data row sits right after the header views, and getView builds that row
        // directly.
        int pos = lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
        // No activity is started, so the queue returns null.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void historyOverFiftyRowsDropsTheTenOldest() {
        MyHistDao hist = dao.getMyHistDao();
        // Rows 100 to 150 get increasing times, so ids 100 to 109 are the ten oldest.
        for (long i = 0; i < 51; i++) {
            hist.insert(new MyHist(100 + i, null, null, null, "v" + i, new Date(1000000L * (i + 1))));
        }
        // 51 rows plus video 1's new row make 52; ten oldest dropped leaves 42, with 109 gone and
        // 110 and 1 kept.
        open(detailIntent(1));
        assertEquals(42, hist.count());
        assertNull(hist.load(109L));
        assertNotNull(hist.load(110L));
        assertNotNull(hist.load(1L));

        // seen again: the same row, no other dropped
        open(detailIntent(1));
        assertEquals(42, hist.count());
    }

    @Test
    public void videoOfAnEpisodeListsTheEpisodesVideos() {
        // Video 11 belongs to an episode, so the third tab shows the episode's name and holds an
        // EpisodeVideoFragment.
        VideoDetailActivity detail = open(detailIntent(11));
        assertEquals("总决赛", tab(detail, 2));
        waitRows(detail, 2, 3);
        assertTrue(fragment(detail, 2) instanceof EpisodeVideoFragment);
    }

    /** The intent the app makes when a video is tapped. */
    static Intent detailIntent(long id) {
        // The view is tagged with a VideoUnit for the id, the same shape the click handler reads
        // from a tapped video.
        View tapped = new View(RuntimeEnvironment.getApplication());
        tapped.setTag(new VideoUnit(id, null, null, null, null));
        OnVideoClick.getInstance().onClick(tapped);
        // The handler starts the activity from the application context, so the intent is taken
        // from the application's queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds the detail and runs until its data is shown. */
    static VideoDetailActivity open(Intent intent) {
        final VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                // The pager's adapter is set once the video's data has arrived, which is when the
                // pages exist.
                return detail.getPager().getAdapter() != null;
            }
        }));
        return detail;
    }

    private static void waitRows(final VideoDetailActivity detail, final int page, final int rows) {
        // A one-element array lets the anonymous condition hand its last count back to the
        // assertion.
        final int[] count = new int[1];
        Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                PullToRefreshListView list = list(detail, page);
                ListView lv = list == null ? null : list.getRefreshableView();
                // Counts 0 while the page's fragment or view does not exist yet; otherwise
                // excludes headers and footers.
                count[0] = lv == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
                return count[0] >= rows;
            }
        });
        // Exact equality also fails when the wait timed out or more rows than expected were shown.
        assertEquals(rows, count[0]);
    }

    private static Fragment fragment(VideoDetailActivity detail, int page) {
        return ((BaseFragmentPagerAdapter) detail.getPager().getAdapter()).getRegisteredFragment(page);
    }

    private static PullToRefreshListView list(VideoDetailActivity detail, int page) {
        Fragment f = fragment(detail, page);
        // Null until the pager has registered the fragment and created its view.
        return f == null || f.getView() == null ? null : (PullToRefreshListView) f.getView().findViewById(R.id.resultList);
    }

    private static String tab(VideoDetailActivity detail, int index) {
        return ((TextView) ((ViewGroup) detail.findViewById(R.id.catsBar)).getChildAt(index)).getText().toString();
    }

    private static View snapshot(View v, long id) {
        // A tagged view without a click listener is skipped, so only a tappable snapshot matches.
        if (v.getTag() instanceof VideoUnit && ((VideoUnit) v.getTag()).id == id && v.hasOnClickListeners()) {
            return v;
        }
        // Depth-first search in child order; a non-group view ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = snapshot(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
