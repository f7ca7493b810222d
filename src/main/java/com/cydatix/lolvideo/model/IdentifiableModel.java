package com.cydatix.lolvideo.model;

/**
 * 拥有唯一标识的模型
 * 
 */
public interface IdentifiableModel {
	/**
	 * 获取模型标识
	 * 
	 * @return
	 */
	public long getId();
}
