package com.cydatix.lolvideo.listener;

/**
 * 页面可加载的接口
 * 
 */
public interface LoadableListener {
	/**
	 * 加载数据
	 */
	public void load();
}
