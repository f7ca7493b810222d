/*
 * Video model with an id, links, source, description, tags, three cover variants, a title, counts
 * and an update time. It is built through several constructors and passed between components as a
 * Parcelable. Only some fields cross a parcel: params, desc and tags are not written, so they come
 * back null after unparcelling. toString gives only the title.
 */
package com.cydatix.lolvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydatix.lolvideo.utils.CommonUtils;

/**
 * 视频模型
 * 
 */
public class VideoUnit implements CommonFields, Parcelable, IdentifiableModel {
	public static final String F_CATALOG_ID = "video_catalog_id";
	public static final String F_TARGET_URL = "target_url";
	public static final String F_CONVERT_PARAMS = "convert_params";
	public static final String F_SOURCE = "source";
	public static final String F_DESC = "desc";
	public static final String F_TAGS = "tags";
	public static final String F_HITS = "hits";
	public static final String F_COMMENTS = "comments";
	public static final String F_EPISODES = "episodes";
	/**
	 * 标识
	 */
	public long id;
	/**
	 * 视频地址
	 */
	public String url;
	/**
	 * 转化参数
	 */
	public String params;
	/**
	 * 来源
	 */
	public String source;
	/**
	 * 描述
	 */
	public String desc;
	/**
	 * 标签
	 */
	public String[] tags;
	/**
	 * 封面
	 */
	public String snapshot;
	/**
	 * 封面宽屏
	 */
	public String snapshot1;
	/**
	 * 封面方形
	 */
	public String snapshot2;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * 访问量
	 */
	public int hits;
	/**
	 * 评论
	 */
	public int comments;
	/**
	 * 更新日期
	 */
	public long updatedAt;

	/**
	 * Leaves every field at its default so the fields can be filled one by one.
	 */
	public VideoUnit() {
	}

	/**
	 * Leaves source, params, hits, comments and updatedAt unset.
	 */
	public VideoUnit(long id, String title, String snapshot, String snapshot1,
			String snapshot2, String desc, String url, String[] tags) {
		this.id = id;
		this.url = url;
		this.snapshot = snapshot;
		this.snapshot1 = snapshot1;
		this.snapshot2 = snapshot2;
		this.title = title;
		this.desc = desc;
		this.tags = tags;
	}

	/**
	 * 视频列表
	 * 
	 * @param id
	 * @param title
	 * @param snapshot
	 * @param snapshot1
	 * @param snapshot2
	 */
	public VideoUnit(long id, String title, String snapshot, String snapshot1,
			String snapshot2) {
		// Lighter form that sets only the id, title and covers; all other fields keep their
		// defaults.
		this.id = id;
		this.title = title;
		this.snapshot = snapshot;
		this.snapshot1 = snapshot1;
		this.snapshot2 = snapshot2;
	}

	/**
	 * 
	 * @param id
	 * @param snapshot
	 * @param snapshot1
	 * @param snapshot2
	 * @param title
	 * @param updatedAt
	 * @param hits
	 * @param comments
	 */
	public VideoUnit(int id, String snapshot, String snapshot1,
			String snapshot2, String title, long updatedAt, int hits,
			int comments) {
		// The argument order differs from the long-id constructors: here the covers come before
		// the title, and the int id is widened to long. Delegates with a null source.
		this(id, snapshot, snapshot1, snapshot2, title, updatedAt, hits,
				comments, null);
	}

	public VideoUnit(int id, String snapshot, String snapshot1,
			String snapshot2, String title, long updatedAt, int hits,
			int comments, String source) {
		this.id = id;
		this.snapshot = snapshot;
		this.snapshot1 = snapshot1;
		this.snapshot2 = snapshot2;
		this.title = title;
		this.updatedAt = updatedAt;
		this.hits = hits;
		this.comments = comments;
		this.source = source;
	}

	public String toString() {
		// The title is inserted without quotes; for example, title abc gives {"title":abc}, and a
		// null title prints null.
		return String.format("{\"title\":%s}", this.title);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes id, covers, url, title, hits, comments, updatedAt and source in that order; the
		// Parcel constructor reads in the same order, so a field added here must be added there at
		// the same position.
		dest.writeLong(this.id);
		dest.writeString(this.snapshot);
		dest.writeString(this.snapshot1);
		dest.writeString(this.snapshot2);
		dest.writeString(this.url);
		dest.writeString(this.title);
		dest.writeInt(this.hits);
		dest.writeInt(this.comments);
		dest.writeLong(this.updatedAt);
		dest.writeString(this.source);
	}

	/**
	 * Required by Parcelable; it is also how VideoCatalog rebuilds its video list.
	 */
	public static final Parcelable.Creator<VideoUnit> CREATOR = new Parcelable.Creator<VideoUnit>() {
		public VideoUnit createFromParcel(Parcel in) {
			return new VideoUnit(in);
		}

		public VideoUnit[] newArray(int size) {
			return new VideoUnit[size];
		}
	};

	/**
	 * Private, so unparcelling goes through CREATOR; strings are read through
	 * CommonUtils.readString.
	 */
	private VideoUnit(Parcel in) {
		this.id = in.readLong();
		this.snapshot = CommonUtils.readString(in);
		this.snapshot1 = CommonUtils.readString(in);
		this.snapshot2 = CommonUtils.readString(in);
		this.url = CommonUtils.readString(in);
		this.title = CommonUtils.readString(in);
		this.hits = in.readInt();
		this.comments = in.readInt();
		this.updatedAt = in.readLong();
		this.source = CommonUtils.readString(in);
	}

	/**
	 * Satisfies IdentifiableModel with the video id.
	 */
	public long getId() {
		return id;
	}
}
