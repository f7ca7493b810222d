/*
 * Callback that OnVideoClick invokes on its context before starting the video detail screen.
 */
package com.cydatix.lolvideo.listener;

/**
 * 退出界面
 * 
 */
public interface OnExitListener {
	public void onExit();
}
