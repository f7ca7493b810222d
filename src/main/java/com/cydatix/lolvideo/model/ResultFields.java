/*
 * Key names expected in server responses: the result list, count values, and the sections for
 * videos, banners, catalogs, announcers, heroes, the single record, filters, the records list and
 * the played video.
 */
package com.cydatix.lolvideo.model;

/**
 * 服务器返回的字段
 * 
 * 
 */
public interface ResultFields {
	/**
	 * 所有数据
	 */
	public final static String F_RESULTS = "results";
	/**
	 * Keys for the count values in a response.
	 */
	public final static String F_COUNT = "count";
	public final static String F_LOADED = "loaded";
	/**
	 * 剧集
	 */
	public final static String F_VIDEOS = "videos";
	/**
	 * Banner
	 */
	public final static String F_BULLETINS = "bulletins";
	/**
	 * 剧集分类
	 */
	public final static String F_CATALOGS = "catalogs";
	/**
	 * 解说员列表
	 */
	public final static String F_ANNOUNCERS = "announcers";
	/**
	 * 英雄列表
	 */
	public final static String F_HEROS = "heros";
	/**
	 * 最新或指定的剧集
	 */
	public final static String F_RECORD = "record";
	/**
	 * 搜索筛选项
	 */
	public final static String F_FILTERS = "filters";
	/**
	 * 浏览记录或收藏
	 */
	public final static String F_RECORDS = "records";
	/**
	 * 播放(浏览)的剧集详情
	 */
	public final static String F_VIDEO = "video";
}
