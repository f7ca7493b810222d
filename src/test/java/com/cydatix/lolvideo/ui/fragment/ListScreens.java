package com.cydatix.lolvideo.ui.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.ui.activity.HomePageActivity;
import com.cydatix.lolvideo.ui.adapter.AddAllSupportedArrayAdapter;
import com.cydatix.lolvideo.ui.adapter.BaseFragmentPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import stubserver.Phone;

/**
 * Test helpers for the paged lists: open a tab of the home screen, read a
 * list's items, pull it with a finger and tap what the user sees.
 */
public final class ListScreens {

    private ListScreens() {
    }

    /** Taps the tab and answers the view of its page. */
    public static View tab(HomePageActivity home, int index) {
        ((ViewGroup) home.findViewById(R.id.catsBar)).getChildAt(index).performClick();
        Phone.idle(100);
        return ((BaseFragmentPagerAdapter) home.getPager().getAdapter()).getRegisteredFragment(index).getView();
    }

    public static PullToRefreshListView list(View root) {
        return (PullToRefreshListView) root.findViewById(R.id.resultList);
    }

    /** The list's items (not its rows). */
    public static AddAllSupportedArrayAdapter<?> items(View root) {
        ListView list = list(root).getRefreshableView();
        return (AddAllSupportedArrayAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Waits until the list holds the given number of items; answers whether it did. */
    public static boolean waitForItems(final View root, final int count) {
        return Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return items(root).getItemCount() == count;
            }
        });
    }

    /** Pulls the list down from its top, or up from its end (scrolling there first), and waits for the load. */
    public static void pull(View root, boolean down) {
        final PullToRefreshListView ptr = list(root);
        ListView list = ptr.getRefreshableView();
        for (int i = 0; !down && i < 5 && list.getLastVisiblePosition() < list.getCount() - 2; i++) {
            drag(ptr, -30);
            Phone.idle(500);
        }
        drag(ptr, down ? 30 : -30);
        Phone.idleUntil(20000, new Phone.Condition() {
            @Override
            public boolean met() {
                return !ptr.isRefreshing();
            }
        });
    }

    private static void drag(View view, int step) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + step * 20, 0));
    }

    /** The shown text view with exactly this text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text the way a finger does: the click goes to the nearest clickable view. */
    public static View tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return view;
    }
}
