/*
 * A base screen with a bar of tab TextViews above a ViewPager, where each tab's Integer tag is the
 * page it selects. onCreate runs doInit to set the subclass's content view, then finds the bar,
 * the scroller and the pager, asks createPagerAdapter for an adapter and finally calls initTabs to
 * fill the bar. Tab clicks and pager swipes both end in doSelectCatalog, which moves the selected
 * state, notifies the tab listener and the fragment hooks, scrolls the bar and triggers loading.
 * When createPagerAdapter gives null, the pager stays hidden until setPagerAdapter supplies one.
 */
package com.cydatix.lolvideo.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydatix.lolvideo.R;
import com.cydatix.lolvideo.listener.LoadableListener;
import com.cydatix.lolvideo.listener.OnPageChangeListener;
import com.cydatix.lolvideo.listener.OnTabStateChangeListener;
import com.cydatix.lolvideo.ui.adapter.BaseFragmentPagerAdapter;
import com.cydatix.lolvideo.utils.AndroidUtils;
import com.cydatix.lolvideo.utils.CommonUtils;

/**
 * Activity with a catalog tab bar driving a ViewPager. Subclasses may
 * override doInit(Intent) to do their own view initialization logic.
 */
public abstract class ViewPagerActivity extends MainActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private BaseFragmentPagerAdapter mPagerAdapter;
	private LinearLayout catbar;
	private HorizontalScrollView catBarScroll;
	private Fragment lastSelectedFragment;
	/**
	 * Holds the previous selection so that the next doSelectCatalog can deselect it and notify its
	 * fragment.
	 */
	private Button lastSelectedCatalog;
	private OnTabStateChangeListener onTabStateChange;

	/**
	 * One instance is shared by every tab: 10-pixel side margins and weight 1, so the tabs split
	 * the bar's width equally.
	 */
	private LinearLayout.LayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come first, since the view lookups below need the content view it sets.
		doInit(getIntent());

		catBarScroll = (HorizontalScrollView) findViewById(R.id.catBarScroll);
		mPager = (ViewPager) findViewById(R.id.mainPager);
		mPager.setOnPageChangeListener(this);
		mPagerAdapter = createPagerAdapter();
		catbar = (LinearLayout) findViewById(R.id.catsBar);

		final ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT,
				ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		mp.leftMargin = 10;
		mp.rightMargin = 10;

		lp = new LinearLayout.LayoutParams(mp);
		lp.weight = 1;

		if (mPagerAdapter != null) {
			mPager.setAdapter(mPagerAdapter);
			// A limit equal to the page count keeps every page alive.
			mPager.setOffscreenPageLimit(mPagerAdapter.getCount());
		} else {
			mPager.setVisibility(View.INVISIBLE);
		}

		// This is called last, so that lp and catbar are ready for the tabs that newTab builds.
		initTabs(catbar);
	}

	public void setPagerAdapter(BaseFragmentPagerAdapter pagerAdapter) {
		this.mPagerAdapter = pagerAdapter;
		if (this.mPagerAdapter != null) {
			mPager.setAdapter(pagerAdapter);
			// On Wi-Fi only one neighbouring page is kept alive; otherwise all are. For example, 3
			// pages without Wi-Fi give a limit of 3.
			mPager.setOffscreenPageLimit(AndroidUtils.hasWifi(this) ? 1
					: pagerAdapter.getCount());
			mPager.setVisibility(View.VISIBLE);
		}
	}

	public void setOnTabStateChange(OnTabStateChangeListener onTabStateChange) {
		this.onTabStateChange = onTabStateChange;
	}

	public ViewPager getPager() {
		return mPager;
	}

	public HorizontalScrollView getCatBarScroll() {
		return catBarScroll;
	}

	protected void doInit(Intent intent) {
		setContentView(R.layout.catalog_pager);
	}

	protected void addTab(TextView tab, boolean firstTab) {
		addTabAt(tab, firstTab ? 0 : catbar.getChildCount());
	}

	protected void addTabAt(TextView tab, int pos) {
		// A position past the last child appends, and a negative one inserts at the front. For
		// example, with 3 tabs, pos 7 lands at index 3 and pos -2 at index 0.
		if (catbar.getChildCount() - 1 < pos) {
			catbar.addView(tab);
		} else {
			if (pos < 0) {
				catbar.addView(tab, 0);
			} else {
				catbar.addView(tab, pos);
			}
		}
	}

	protected void removeTab(int pos) {
		// Out-of-range positions are ignored.
		if (catbar.getChildCount() - 1 >= pos && pos >= 0) {
			catbar.removeViewAt(pos);
		}
	}

	protected void replaceTab(TextView tab, int idx) {
		// If idx was out of range, nothing is removed and the tab is appended, or put first when
		// idx is negative.
		removeTab(idx);
		addTabAt(tab, idx);
	}

	protected TextView newTab(int title, int tag) {
		return newTab(getString(title), tag, R.layout.catalog_bar_item);
	}

	protected TextView newTab(String title, int tag) {
		return newTab(title, tag, R.layout.catalog_bar_item);
	}

	protected TextView newTab(int title, int tag, int layoutId) {
		return newTab(getString(title), tag, layoutId);
	}

	protected TextView newTab(String title, int tag, int layoutId) {
		// Inflated without a parent, so the shared lp is set explicitly.
		final TextView aTab = (TextView) getLayoutInflater().inflate(layoutId,
				null);
		aTab.setText(title);
		aTab.setTag(Integer.valueOf(tag));
		aTab.setLayoutParams(lp);
		aTab.setOnClickListener(onCatalogClick);
		return aTab;
	}

	/**
	 * The index serves as both the child position in the bar and the fragment lookup, while the
	 * tab's tag drives setCurrentItem, so tabs must stay in page order. The previous tab is
	 * deselected, with onUnselect and onExit, before the new one is selected.
	 */
	protected void doSelectCatalog(int index) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.catsBar);
		Button newSel = (Button) layout.getChildAt(index);
		Integer idx = (Integer) newSel.getTag();

		if (idx != null) {
			if (lastSelectedCatalog != null) {
				lastSelectedCatalog.setSelected(false);

				if (onTabStateChange != null) {
					onTabStateChange.onUnselect(lastSelectedCatalog,
							lastSelectedFragment);
				}

				if (isOnPageChangeListener(lastSelectedFragment)) {
					((OnPageChangeListener) lastSelectedFragment).onExit();
				}
			}

			// Without an adapter, only the previous tab is cleared and nothing new is selected.
			if (mPagerAdapter != null) {
				lastSelectedFragment = mPagerAdapter.getRegisteredFragment(index);
				lastSelectedCatalog = newSel;

				newSel.setSelected(true);
				newSel.requestFocus();
				mPager.setCurrentItem(idx);

				if (onTabStateChange != null) {
					onTabStateChange.onSelect(lastSelectedCatalog,
							lastSelectedFragment);
				}

				if (isOnPageChangeListener(lastSelectedFragment)) {
					((OnPageChangeListener) lastSelectedFragment).onSelected();
				}

				doScrollToView(newSel);

				// Loading is triggered last, after the selection callbacks have run.
				if (lastSelectedFragment != null
						&& CommonUtils.isAssignable(
								lastSelectedFragment.getClass(),
								LoadableListener.class)) {
					((LoadableListener) lastSelectedFragment).load();
				}
			}
		}
	}

	private boolean isOnPageChangeListener(Fragment frag) {
		return frag != null && frag instanceof OnPageChangeListener;
	}// end method

	protected void doScrollToView(Button newSel) {
		if (catBarScroll != null) {
			final Rect btnRect = new Rect();
			newSel.getHitRect(btnRect);

			final Rect scrRect = new Rect();
			catBarScroll.getDrawingRect(scrRect);

			// For example, a padding of 8 pixels gives a shift of 16, so the bar scrolls to the
			// tab's left edge minus 32.
			int shift = getResources().getDimensionPixelSize(
					R.dimen.catalogFragmentCatalogPaddingH) * 2;

			// Scrolls only when the tab sticks out past either edge of the visible part of the
			// bar.
			if (btnRect.right > scrRect.right || btnRect.left < scrRect.left) {
				catBarScroll.smoothScrollTo(btnRect.left - shift * 2, 0);
			}// end if
		}// end if
	}

	protected abstract void initTabs(LinearLayout catbar);

	protected abstract BaseFragmentPagerAdapter createPagerAdapter();

	private View.OnClickListener onCatalogClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the page index that newTab set.
			Integer pos = (Integer) v.getTag();
			doSelectCatalog(pos);

		}

	};// end OnClickListener

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int idx) {
		// A swipe moves the tab selection to match the new page.
		doSelectCatalog(idx);
	}

}// end class
