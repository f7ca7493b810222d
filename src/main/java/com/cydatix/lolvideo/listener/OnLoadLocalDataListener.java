package com.cydatix.lolvideo.listener;

import com.cydatix.lolvideo.dao.DaoSession;

/**
 * 查询本地数据
 * 
 * @param <T>
 */
public interface OnLoadLocalDataListener<T> {
	/**
	 * 数据回调
	 * 
	 * @param params
	 */
	public void updateUI(T params);

	/**
	 * 从本地数据库加载数据
	 * 
	 * @param session
	 * 
	 * @return
	 */
	public T loadData(DaoSession session);
}
