/*
 * Tests the home screen against the stub server's data: tabs, the bulletin pager rolling with its
 * dots and title, rows and sections, pull-to-refresh, moves between pager tabs, and the paused
 * flag that stops the roll off the home tab or while another screen is on top. A second test feeds
 * the row layouts and AdPagerAdapter data directly and re-creates a bulletin fragment from
 * parceled arguments. A third drives back, the quit dialog, the exit animation and the scheduler
 * shutdown on destroy. Waits poll through Phone.idleUntil, with computeScroll standing in for a
 * device's frames.
 */
package com.cydatix.lolvideo.ui.activity;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.model.Bulletin;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.ui.adapter.AdPagerAdapter;
import com.cydatix.lolvideo.ui.fragment.AdFragment;
import com.cydatix.lolvideo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    /**
     * Titles in the order the stub serves the bulletins; the selected dot's index picks the title.
     */
    private static final String[] BULLETINS = {"总决赛第一场全程回顾", "亚索中单连招详解", "盖伦的逆袭"};
    /**
     * The video each bulletin opens, at the same index as its title.
     */
    private static final long[] BULLETIN_VIDEOS = {11, 2, 9};

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** Tabs, the rolling bulletins with their dots and title, the rows, sections and their links. */
    @Test
    public void homeShowsTabsRollingBulletinsRowsAndSections() {
        final HomePageActivity home = Phone.startHome();

        LinearLayout tabs = (LinearLayout) home.findViewById(R.id.catsBar);
        assertEquals(8, tabs.getChildCount());
        assertEquals("热门", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("关于", ((TextView) tabs.getChildAt(7)).getText().toString());

        final TextView title = (TextView) home.findViewById(R.id.bulletinTitle);
        final LinearLayout dots = (LinearLayout) home.findViewById(R.id.bulletinRadio);
        assertEquals(3, dots.getChildCount());
        // The roll must move on to the next bulletin and wrap around, e.g. from 2 to 0.
        int shown = selected(dots);
        assertEquals(BULLETINS[shown], title.getText().toString());
        final int next = (shown + 1) % 3;
        final View adPager = home.findViewById(R.id.adPager);
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                // the frames a device draws finish the pager's scroll
                adPager.computeScroll();
                return BULLETINS[next].equals(title.getText().toString()) && selected(dots) == next;
            }
        }));

        LinearLayout heroes = (LinearLayout) home.findViewById(R.id.heroListLayout);
        assertEquals(4, heroes.getChildCount());
        assertEquals("盖伦", ((TextView) heroes.getChildAt(0).findViewById(R.id.heroName)).getText().toString());
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.announcerListLayout)).getChildCount());
        LinearLayout sections = (LinearLayout) home.findViewById(R.id.catalogList);
        assertEquals(3, sections.getChildCount());
        assertEquals("高手", ((TextView) sections.getChildAt(1).findViewById(R.id.catalogTitle)).getText().toString());

        // pull down (below the bulletins) reloads the sections
        final View firstRow = ((LinearLayout) sections.getChildAt(0).findViewById(R.id.videoSnapshotListLayout)).getChildAt(0);
        final View list = home.findViewById(R.id.pullToRefreshView);
        long now = SystemClock.uptimeMillis();
        // A drag from y 300 to 900 in 30-pixel steps gives a down, 19 moves and an up, with event
        // times growing with y.
        for (int y = 300; y <= 900; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, y == 300 ? MotionEvent.ACTION_DOWN
                    : y == 900 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                // After the reload, list.findViewById finds the first section's row layout again.
                View row = ((LinearLayout) list.findViewById(R.id.videoSnapshotListLayout)).getChildAt(0);
                return row != null && row != firstRow;
            }
        }));
        // Still three sections, so a reload replaces the sections instead of adding to them.
        assertEquals(3, sections.getChildCount());

        ViewPager pager = (ViewPager) home.findViewById(R.id.mainPager);
        home.findViewById(R.id.announcersTitleTile).performClick();
        // The announcers tile opens page 2, and the second section's tile opens page 4.
        assertEquals(2, pager.getCurrentItem());
        sections.getChildAt(1).findViewById(R.id.catalogTitleTile).performClick();
        assertEquals(4, pager.getCurrentItem());
        // off the home tab the bulletins stop rolling
        assertTrue(home.isPaused());
        tabs.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        // Back on tab 0, the roll is no longer held.
        assertFalse(home.isPaused());

        shown = selected(dots);
        now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on the current bulletin.
        adPager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        adPager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail opens with the video of the bulletin that was shown when tapped.
        assertEquals(BULLETIN_VIDEOS[shown], detail.getLongExtra("com.cydatix.lolvideo.activity.VIDEO_ID", 0));

        // back from the detail on the home tab, the bulletins roll on
        assertTrue(home.isPaused());
        // Runs the lifecycle calls the system makes when the user comes back from the detail
        // screen.
        Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        system.callActivityOnPause(home);
        system.callActivityOnStop(home);
        system.callActivityOnRestart(home);
        system.callActivityOnStart(home);
        system.callActivityOnResume(home);
        // The dot after the current one, wrapping past 2.
        final int after = (selected(dots) + 1) % 3;
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                adPager.computeScroll();
                return selected(dots) == after;
            }
        }));
    }

    /** Rows, bulletin pages and a re-created bulletin follow the data they are given now. */
    @Test
    public void rowsAndBulletinsFollowTheirData() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        List<LolHero> heroes = new ArrayList<LolHero>();
        List<Announcer> announcers = new ArrayList<Announcer>();
        for (int i = 0; i < 4; i++) {
            heroes.add(new LolHero(i, "h" + i, null, null, null, null, 0));
            announcers.add(new Announcer(i, "a" + i, null, null, null));
        }
        LinearLayout heroRow = new LinearLayout(home);
        LinearLayout announcerRow = new LinearLayout(home);
        ViewUtils.layoutHeros(home, heroes, null, heroRow, null, 0, 4);
        ViewUtils.layoutAnnouncers(home, announcers, null, announcerRow, null, 0, 4);
        // Laid out again with one item each, both rows keep a single child, so each layout
        // replaces what the row held instead of adding to it.
        ViewUtils.layoutHeros(home, heroes.subList(0, 1), null, heroRow, null, 0, 4);
        ViewUtils.layoutAnnouncers(home, announcers.subList(0, 1), null, announcerRow, null, 0, 4);
        assertEquals(1, heroRow.getChildCount());
        assertEquals(1, announcerRow.getChildCount());

        ArrayList<Bulletin> bulletins = new ArrayList<Bulletin>();
        for (String title : BULLETINS) {
            bulletins.add(new Bulletin("b.png", title, null, 1));
        }
        AdPagerAdapter pages = new AdPagerAdapter(home.getSupportFragmentManager(), bulletins, 0);
        // setData replaces the three pages with one.
        pages.setData(new ArrayList<Bulletin>(bulletins.subList(0, 1)));
        assertEquals(1, pages.getCount());
        pages.clearAll();
        assertEquals(0, pages.getCount());

        // as the system re-creates a bulletin page: no-arg constructor, saved arguments
        Parcel saved = Parcel.obtain();
        // The arguments go through a Parcel and back, so the page gets only what survives
        // parceling, and Fragment.instantiate builds it with the no-arg constructor.
        saved.writeBundle(new AdFragment(bulletins.get(1), 0).getArguments());
        saved.setDataPosition(0);
        Fragment page = Fragment.instantiate(home, AdFragment.class.getName(), saved.readBundle(getClass().getClassLoader()));
        View view = page.onCreateView(home.getLayoutInflater(), null, null);
        // The created view carries its bulletin as its tag.
        assertEquals(BULLETINS[1], ((Bulletin) view.getTag()).title);
    }

    /** Back asks first, then the TV-off animation runs and the app leaves. */
    @Test
    public void backConfirmsThenTurnsTheScreenOffAndLeaves() {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        final HomePageActivity home = controller.get();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.quitConfirm), shadowOf(dialog).getMessage().toString());
        assertFalse(home.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the confirm button posted, so the exit animation is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.findViewById(R.id.tvScreen).getAnimation());
        assertTrue(Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return home.isFinishing();
            }
        }));
        Intent launcherHome = shadowOf(home).getNextStartedActivity();
        assertTrue(launcherHome.hasCategory(Intent.CATEGORY_HOME));
        // Leaving means starting the launcher's home screen and killing the app's own process,
        // both of which Robolectric records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the bulletins' ticks end with the page
        controller.destroy();
        // mScheduler is private, so it is read by reflection.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(home, "mScheduler")).isShutdown());
    }

    /**
     * Returns the index of the first selected dot, or -1 when none is selected.
     */
    private static int selected(LinearLayout dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }
}
