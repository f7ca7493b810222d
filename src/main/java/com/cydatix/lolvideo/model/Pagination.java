/*
 * Tracks how many items have been loaded against a server total, together with the page number and
 * page size.
 */
package com.cydatix.lolvideo.model;

/**
 * 分页器
 * 
 */
public class Pagination {
	/**
	 * 已加载视频数量
	 */
	public long loaded = 0;
	/**
	 * 视频总数
	 */
	public long total = 0;
	/**
	 * 当前页
	 */
	public int page = 1;
	/**
	 * 每页大小
	 */
	public int size = 10;

	/**
	 * 更新已加载视频数量
	 * 
	 * @param loaded
	 * @return
	 */
	public Pagination updateLoaded(int loaded) {
		// Adds to the running count; for example, loaded 10 and total 25 plus 10 gives 20, and
		// hasMore stays true.
		this.loaded += loaded;
		return this;
	}

	/**
	 * Page size is kept; only the counts and the page number are reset.
	 */
	public Pagination clear() {
		this.loaded = 0;
		this.total = 0;
		this.page = 1;
		return this;
	}

	/**
	 * 是否是尾页
	 * 
	 * @return
	 */
	public boolean isLast() {
		return this.loaded == this.total;
	}

	public boolean hasMore() {
		return this.loaded < this.total;
	}
}
