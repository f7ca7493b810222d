package com.cydatix.lolvideo.ui.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an adapter so the pager can move forward without end: pager position p shows page
 * p % count of the wrapped adapter, starting at 0. A single page does not roll.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private PagerAdapter adapter;

    /**
     * How many pager positions hold each page object. With few pages one object can sit at two
     * positions at once (e.g. while a roll scrolls), and it is destroyed only when the last goes.
     */
    private Map<Object, Integer> holders = new HashMap<Object, Integer>();

    /**
     * Set when a page object changed position without its view being added or removed.
     */
    private boolean shared;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        return count < 2 ? count : Integer.MAX_VALUE;
    }

    /**
     * The wrapped adapter's position for a pager position, e.g. 7 with 3 pages gives 1.
     */
    public int getVirtualPosition(int position) {
        return position % adapter.getCount();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = adapter.instantiateItem(container, getVirtualPosition(position));
        Integer held = holders.get(object);
        holders.put(object, held == null ? 1 : held + 1);
        shared |= held != null;
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Integer held = holders.get(object);
        if (held == null || held < 2) {
            holders.remove(object);
            adapter.destroyItem(container, getVirtualPosition(position), object);
        } else {
            holders.put(object, held - 1);
            shared = true;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, getVirtualPosition(position), object);
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        // A fragment adapter runs its transaction here, which fails while the pager that holds
        // this one is adding its own fragments, so it runs once the current pass is over.
        container.post(new Runnable() {
            @Override
            public void run() {
                adapter.finishUpdate(container);
            }
        });
        // The pager places a view at the first position holding its object, so a shared view
        // is placed again once the positions have changed.
        if (shared) {
            shared = false;
            container.requestLayout();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
