/*
 * Backend catalog with an id, a name, a code and its list of VideoUnit items, passed as a
 * Parcelable so the videos travel with it. The CODE_ constants are code values a catalog can
 * carry, for example masterVideo or heros. toString gives id, name and code but leaves out the
 * videos.
 */
package com.cydatix.lolvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydatix.lolvideo.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频分类(后台分类)
 * 
 */
public class VideoCatalog implements CommonFields, Parcelable {
	public static final String F_NAME = "name";
	public static final String F_CODE = "code";
	public static final String CODE_MASTER_VIDEO = "masterVideo";
	public static final String CODE_RELAX_VIDEO = "relaxVideo";
	public static final String CODE_TEACH_VIDEO = "teachVideo";
	public static final String CODE_ABOUT_US = "aboutUs";
	public static final String CODE_ANNOUNCERS = "announcers";
	public static final String CODE_HEROS = "heros";
	public static final String CODE_HOT_VIDEOS = "hotVideos";

	public int id;
	public String name;
	public String code;
	public List<VideoUnit> videos;

	/**
	 * The second argument is stored as name; code stays null, and the video list starts empty
	 * rather than null.
	 */
	public VideoCatalog(int id, String summary) {
		this.id = id;
		this.name = summary;
		this.videos = new ArrayList<VideoUnit>();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.code);
		// writeList stores each VideoUnit through its Parcelable form, so the reader must pass
		// VideoUnit's class loader to rebuild them.
		dest.writeList(this.videos);
	}

	public static final Parcelable.Creator<VideoCatalog> CREATOR = new Parcelable.Creator<VideoCatalog>() {
		public VideoCatalog createFromParcel(Parcel source) {
			return new VideoCatalog(source);
		}

		public VideoCatalog[] newArray(int size) {
			return new VideoCatalog[size];
		}
	};

	/**
	 * Private, so instances are rebuilt only through CREATOR; the read order id, name, code,
	 * videos matches writeToParcel.
	 */
	private VideoCatalog(Parcel in) {
		this.id = in.readInt();
		this.name = CommonUtils.readString(in);
		this.code = CommonUtils.readString(in);
		this.videos = in.readArrayList(VideoUnit.class.getClassLoader());
	}

	public String toString() {
		// 50 is only the starting capacity; the builder grows for longer names.
		StringBuilder builder = new StringBuilder(50);
		builder.append("{");
		builder.append("id:");
		builder.append(id);
		builder.append(",");
		builder.append("name:");
		builder.append(name);
		builder.append(",");
		builder.append("code:");
		builder.append(code);
		builder.append("}");
		return builder.toString();
	}
}
