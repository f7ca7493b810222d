package com.cydatix.lolvideo.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.widget.SearchView;
import com.cydatix.lolvideo.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Phone;

import static com.cydatix.lolvideo.ui.fragment.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * The search intent as the system sends it for a submitted query (Robolectric's SearchManager
     * has no searchable info, so the search view cannot send it itself).
     */
    private static Intent search(CharSequence query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra(SearchManager.QUERY, query.toString());
        return intent;
    }

    /** The title bar's search, the results and their count; the same query again is not reloaded. */
    @Test
    public void searchShowsResultsAndCount() {
        HomePageActivity home = Phone.startHome();
        home.findViewById(R.id.menuRight).performClick();
        SearchView searchView = (SearchView) ((ViewGroup) home.findViewById(R.id.menuBar)).getChildAt(0);
        searchView.setQuery("总决赛", true);

        ActivityController<SearchActivity> results = Robolectric.buildActivity(SearchActivity.class,
                search(searchView.getQuery())).setup();
        View screen = results.get().getWindow().getDecorView();
        assertTrue(waitForItems(screen, 3));
        assertNotNull(find(screen, "共找到 3 条记录"));

        results.newIntent(search("总决赛"));
        assertEquals(3, items(screen).getItemCount());

        results.newIntent(search("总决赛 第一场"));
        assertTrue(waitForItems(screen, 1));
        assertNotNull(find(screen, "共找到 1 条记录"));
    }

    /** Pull up brings the rest of a long result once, also after a shorter query and a repeated one. */
    @Test
    public void pagingAfterOtherAndRepeatedQueries() {
        ActivityController<SearchActivity> results = Robolectric.buildActivity(SearchActivity.class,
                search("总决赛")).setup();
        View screen = results.get().getWindow().getDecorView();
        assertTrue(waitForItems(screen, 3));

        // every video's tags hold a comma: 13 results, 10 a page
        results.newIntent(search(","));
        assertTrue(waitForItems(screen, 10));
        results.newIntent(search(","));
        pull(screen, false);
        assertTrue(waitForItems(screen, 13));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list(screen).getMode());
    }
}
