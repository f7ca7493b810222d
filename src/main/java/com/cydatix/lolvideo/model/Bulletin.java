/*
 * Banner entry that holds cover images in three formats, a title, a link and a video id, and can
 * be passed between components as a Parcelable. Writing and reading both use the order videoId,
 * uri, snapshot, snapshot1, snapshot2, title, which differs from the order of the constructor
 * arguments.
 */
package com.cydatix.lolvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydatix.lolvideo.utils.CommonUtils;

/**
 * 广告
 * 
 */
public class Bulletin implements CommonFields, Parcelable {
	/** 跳转视频链接 **/
	public static final String F_URI = "uri";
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
	/** 标题 **/
	public String title;
	/** 跳转视频连接  **/
	public String uri;
	/**
	 * 视频id
	 */
	public long videoId;

	/**
	 * Leaves every string null and videoId 0, so the fields can be filled one by one.
	 */
	public Bulletin() {

	}

	/**
	 * Leaves the wide and square covers null.
	 */
	public Bulletin(String snapshot, String title, String uri, long videoId) {
		this(snapshot, null, null, title, uri, videoId);
	}

	public Bulletin(String snapshot, String snapshot1, String snapshot2,
			String title, String uri, long videoId) {
		this.snapshot = snapshot;
		this.snapshot1 = snapshot1;
		this.snapshot2 = snapshot2;
		this.title = title;
		this.uri = uri;
		this.videoId = videoId;
	}

	/**
	 * The order must match writeToParcel exactly; swapping two string reads would silently mix up
	 * the values, for example title and uri.
	 */
	public Bulletin(Parcel in) {
		this.videoId = in.readLong();
		this.uri = CommonUtils.readString(in);
		this.snapshot = CommonUtils.readString(in);
		this.snapshot1 = CommonUtils.readString(in);
		this.snapshot2 = CommonUtils.readString(in);
		this.title = CommonUtils.readString(in);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(videoId);
		dest.writeString(uri);
		dest.writeString(snapshot);
		dest.writeString(snapshot1);
		dest.writeString(snapshot2);
		dest.writeString(title);
	}

	public static final Parcelable.Creator<Bulletin> CREATOR = new Parcelable.Creator<Bulletin>() {
		public Bulletin createFromParcel(Parcel in) {
			return new Bulletin(in);
		}

		public Bulletin[] newArray(int size) {
			return new Bulletin[size];
		}
	};
}
