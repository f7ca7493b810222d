/*
 * Robolectric tests of the teach video tab's filters. Choosing a filter narrows the list and marks
 * the filter selected, and choosing it again clears it. Leaving the tab and coming back also drops
 * the filter. setUp starts the home screen, opens tab 3 and clicks its expander, so each test
 * begins on that tab with the filters visible.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.view.View;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.VideoUnit;
import com.cydatix.lolvideo.ui.activity.HomePageActivity;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Phone;

import static com.cydatix.lolvideo.ui.fragment.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TeachVideoListFragmentTest {

    /**
     * These fields are set anew in setUp before each test.
     */
    private HomePageActivity home;
    private View page;

    @Before
    public void setUp() {
        Phone.setUp();
        home = Phone.startHome();
        page = tab(home, 3);
        page.findViewById(R.id.expander).performClick();
    }

    /** A filter narrows the teach videos to its own; tapping it again shows them all. */
    @Test
    public void filterNarrowsAndTapAgainClears() {
        assertEquals(5, items(page).getItemCount());
        // tap returns the clickable view it clicked, and that view's selected state is what gets
        // checked.
        View filter = tap(page, "打野");
        assertTrue(waitForItems(page, 1));
        assertEquals("李青打野路线", ((VideoUnit) items(page).getItem(0)).title);
        assertTrue(filter.isSelected());

        // A second tap on the same filter clears it: all 5 videos return and the view is no longer
        // selected.
        tap(page, "打野");
        assertTrue(waitForItems(page, 5));
        assertFalse(filter.isSelected());
    }

    /** Coming back to the tab drops the filter: the whole catalog once, and the next filter shows as chosen. */
    @Test
    public void returningToTheTabDropsTheFilter() {
        tap(page, "上单");
        assertTrue(waitForItems(page, 1));
        // Switching to tab 4 and back to tab 3 is what drops the filter.
        tab(home, 4);
        tab(home, 3);
        assertTrue(waitForItems(page, 5));
        // Collecting ids into a set catches a catalog that was loaded twice: 5 items with 5
        // distinct ids means each video appears once.
        Set<Long> ids = new HashSet<Long>();
        for (int i = 0; i < 5; i++) {
            ids.add(((VideoUnit) items(page).getItem(i)).id);
        }
        assertEquals(5, ids.size());

        // The expander is clicked again, as in setUp, before the filter text is searched for. The
        // filter then shows as selected once more.
        page.findViewById(R.id.expander).performClick();
        View filter = tap(page, "上单");
        assertTrue(waitForItems(page, 1));
        assertTrue(filter.isSelected());
    }
}
