/*
 * Robolectric test of the announcer tab. It reads the announcer list, taps one announcer by name,
 * builds the detail screen from the started intent and checks its title, items and record-count
 * line. It then delivers a new intent for another announcer to the same open screen. Item counts
 * are polled with waitForItems because the videos are not there when setup returns.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.Announcer;
import com.cydatix.lolvideo.ui.activity.AnnouncerDetailActivity;
import com.cydatix.lolvideo.ui.activity.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.Phone;

import static com.cydatix.lolvideo.ui.fragment.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncerListFragmentTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** The announcers' faces; a tap opens the announcer's videos with his name and their count. */
    @Test
    public void announcerVideos() {
        HomePageActivity home = Phone.startHome();
        // Tab index 2 holds 3 announcers as soon as it is shown, so the count is read without
        // waiting.
        View page = tab(home, 2);
        assertEquals(3, items(page).getItemCount());

        tap(page, "阿杰");
        Intent next = shadowOf(home).getNextStartedActivity();
        // The controller is kept so that newIntent can reach the already created activity further
        // down.
        ActivityController<AnnouncerDetailActivity> controller = Robolectric.buildActivity(AnnouncerDetailActivity.class, next).setup();
        AnnouncerDetailActivity announcer = controller.get();
        View screen = announcer.getWindow().getDecorView();
        assertEquals("阿杰 的视频", ((TextView) announcer.findViewById(R.id.menuTitle)).getText().toString());
        assertTrue(waitForItems(screen, 6));
        // The count line must match exactly, because find compares the whole text of visible views
        // only.
        assertNotNull(find(screen, "共找到 6 条记录"));

        // another announcer's intent on the open screen shows his videos alone
        controller.newIntent(new Intent(AnnouncerDetailActivity.class.getName())
                .putExtra("announcer", new Announcer(1, "老周", null, null, null)));
        // The title changes on the same activity object. The list settles at 4 items, not 6 + 4,
        // so the new announcer's videos replace the old ones.
        assertEquals("老周 的视频", ((TextView) announcer.findViewById(R.id.menuTitle)).getText().toString());
        assertTrue(waitForItems(screen, 4));
        assertNotNull(find(screen, "共找到 4 条记录"));
    }
}
