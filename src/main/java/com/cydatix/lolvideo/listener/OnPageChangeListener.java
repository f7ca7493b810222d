package com.cydatix.lolvideo.listener;

/**
 * 翻页监听器
 * 
 */
public interface OnPageChangeListener {
	/**
	 * 切换到
	 */
	public void onSelected();

	/**
	 * 退出界面
	 */
	public void onExit();
}
