package com.cydatix.lolvideo.listener;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * <p>
 * 标签状态切换监听器
 * </p>
 */
public interface OnTabStateChangeListener {
	/**
	 * 标签选中
	 * 
	 * @param tabWidget
	 * @param currentFragment
	 */
	public void onSelect(View tabWidget, Fragment currentFragment);

	/**
	 * 取消选中
	 * 
	 * @param tabWidget
	 * @param currentFragment
	 */
	public void onUnselect(View tabWidget, Fragment currentFragment);
}
