/*
 * Plain episode model holding its cover, title, counts and videos; getId widens the int id to long
 * for IdentifiableModel.
 */
package com.cydatix.lolvideo.model;

import java.util.ArrayList;

/**
 * 剧集
 * 
 */
public class Episode implements CommonFields,IdentifiableModel{
	/**
	 * 剧集id
	 */
	public int id;
	/**
	 * 封面地址
	 */
	public String snapshot;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 评论
	 */
	public int comments;
	/**
	 * 访问量
	 */
	public int hits;
	/**
	 * 剧集视频
	 */
	public ArrayList<VideoUnit> videos;
	@Override
	public long getId() {
		return id;
	}
}
