/*
 * Robolectric tests of the hero tab: its list of heroes, narrowing that list with a filter from
 * the expander panel, and the hero screen opened by a tap. The second test turns Wi-Fi off through
 * Phone before the home screen starts. It then waits for the heroes and the filters to arrive in
 * the reply instead of reading them straight away.
 */
package com.cydatix.lolvideo.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.model.LolHero;
import com.cydatix.lolvideo.ui.activity.HeroDetailActivity;
import com.cydatix.lolvideo.ui.activity.HomePageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Phone;

import static com.cydatix.lolvideo.ui.fragment.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeroListFragmentTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** The faces, a filter narrowing them, a hero's screen with his name, his videos and their count. */
    @Test
    public void heroFilterAndHeroVideos() {
        HomePageActivity home = Phone.startHome();
        View page = tab(home, 1);
        // Eight heroes are present as soon as the tab shows. The expander must be clicked before
        // the filter texts are visible to find.
        assertEquals(8, items(page).getItemCount());
        page.findViewById(R.id.expander).performClick();
        tap(page, "刺客");
        // The filter 刺客 leaves 3 heroes, with 亚索 first.
        assertTrue(waitForItems(page, 3));
        assertEquals("亚索", ((LolHero) items(page).getItem(0)).name);

        tap(page, "亚索");
        Intent next = shadowOf(home).getNextStartedActivity();
        // The hero screen is built from the started intent, and its title names the tapped hero.
        final HeroDetailActivity hero = Robolectric.buildActivity(HeroDetailActivity.class, next).setup().get();
        View screen = hero.getWindow().getDecorView();
        assertEquals("亚索 的视频", ((TextView) hero.findViewById(R.id.menuTitle)).getText().toString());
        assertTrue(waitForItems(screen, 2));
        assertNotNull(find(screen, "共找到 2 条记录"));
        // A video title must also be shown, which proves the rows are drawn and not just held by
        // the adapter.
        assertNotNull(find(screen, "高手亚索五杀集锦"));
    }

    /** Without Wi-Fi the tab starts empty and takes its faces and its filters from the reply. */
    @Test
    public void filtersComeWithTheReply() {
        // Wi-Fi is set before the home screen starts, so the tab begins empty and waitForItems has
        // to poll for all 8.
        Phone.setWifi(false);
        View page = tab(Phone.startHome(), 1);
        assertTrue(waitForItems(page, 8));
        page.findViewById(R.id.expander).performClick();
        assertNotNull(find(page, "战士"));
        assertNotNull(find(page, "坦克"));
    }
}
