package com.cydatix.lolvideo.listener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取远程数据的并处理的回调
 * 
 * @param <T>
 */
public interface OnLoadRemoteDataListener<T> {
	/**
	 * 数据加载成功回调
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	public T onDataLoaded(JSONObject data) throws JSONException;

	/**
	 * 数据加载失败回调
	 */
	public void onDataLoadFailed();

	/**
	 * UI更新回调
	 * 
	 * @param params
	 */
	public void updateUI(T params);
}
