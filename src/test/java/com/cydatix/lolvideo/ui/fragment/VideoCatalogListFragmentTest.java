/*
 * Robolectric test of the event catalog tab: paging past its end, reloading, and opening a video's
 * detail. The ListScreens pull helper drags the list and waits until it stops refreshing. The
 * counts read after a pull therefore reflect the finished load.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.activity.HomePageActivity;
import com.cydatix.lolvideo.ui.activity.VideoDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Phone;

import static com.cydatix.lolvideo.ui.fragment.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCatalogListFragmentTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** The event catalog's videos; pull up asks past them, pull down reloads, a tap opens the detail. */
    @Test
    public void catalogTabPagesReloadsAndOpensDetail() {
        HomePageActivity home = Phone.startHome();
        // Tab 6 holds 3 videos, with 总决赛 第三场 first.
        View page = tab(home, 6);
        assertEquals(3, items(page).getItemCount());
        assertEquals("总决赛 第三场", ((VideoUnit) items(page).getItem(0)).title);

        // Pulling up from the end asks for more, but the count stays 3. The mode is
        // PULL_FROM_START, so only pulling from the top is offered.
        pull(page, false);
        assertEquals(3, items(page).getItemCount());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list(page).getMode());

        pull(page, true);
        // A pull down reloads the same 3 videos, not 6, and pulling from the end stays off.
        assertTrue(waitForItems(page, 3));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list(page).getMode());

        tap(page, "总决赛 第二场");
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped video's id, 12. The default of 0 makes a missing
        // extra fail the assertion.
        assertEquals(12L, detail.getLongExtra("com.cydatix.lolvideo.activity.VIDEO_ID", 0));
    }
}
