/*
 * Switches a ViewPager to the page whose index is stored as an Integer tag on the clicked view. A
 * view without a tag leaves the pager unchanged.
 */
package com.cydatix.lolvideo.listener;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 跳转到分类页面的监听器
 * 
 */
public class OnCatalogMoreLinkClickListener implements View.OnClickListener {
	/**
	 * Held weakly so the listener does not keep the pager alive; once the pager is collected,
	 * clicks do nothing.
	 */
	private WeakReference<ViewPager> pagerRef;

	public OnCatalogMoreLinkClickListener(ViewPager pager) {
		this.pagerRef = new WeakReference<ViewPager>(pager);
	}

	@Override
	public void onClick(View v) {
		if (pagerRef.get() != null) {
			ViewPager pager = pagerRef.get();
			Integer position = (Integer) v.getTag();
			if (position != null) {
				pager.setCurrentItem(position.intValue());
			}
		}
	}

}
