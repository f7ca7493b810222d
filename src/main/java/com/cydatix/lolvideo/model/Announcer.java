/*
 * Announcer model that travels between components as a Parcelable. The id and four strings are
 * written in a fixed order and read back in the same order by the Parcel constructor. The F_
 * constants name its own fields, next to those inherited from CommonFields.
 */
package com.cydatix.lolvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydatix.lolvideo.utils.CommonUtils;

/**
 * 解说员
 * 
 */
public class Announcer implements CommonFields, Parcelable, IdentifiableModel {
	public static final String F_NAME = "name";
	public static final String F_FACE = "face";
	public static final String F_FACE1 = "face1";
	public static final String F_FACE2 = "face2";
	/**
	 * 主键Id
	 */
	public long id;
	/**
	 * 姓名
	 */
	public String name;
	/**
	 * 头像
	 */
	public String face;
	/**
	 * 头像宽屏
	 */
	public String face1;
	/**
	 * 头像方形
	 */
	public String face2;
	/**
	 * 临时标识
	 */
	public static final int FLAG_LATEST = 7;
	public static final int FLAG_FREE = 4;

	public Announcer(long id, String name, String face, String face1,
			String face2) {
		this.id = id;
		this.name = name;
		this.face = face;
		this.face1 = face1;
		this.face2 = face2;
	}

	/**
	 * Must read in the order writeToParcel writes: id, name, face, face1, face2. Strings are read
	 * through CommonUtils.readString.
	 */
	public Announcer(Parcel in) {
		this.id = in.readLong();
		this.name = CommonUtils.readString(in);
		this.face = CommonUtils.readString(in);
		this.face1 = CommonUtils.readString(in);
		this.face2 = CommonUtils.readString(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeString(this.face);
		dest.writeString(this.face1);
		dest.writeString(this.face2);
	}

	/**
	 * Required by Parcelable so Android can rebuild single Announcer instances and arrays of them
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Announcer> CREATOR = new Parcelable.Creator<Announcer>() {
		public Announcer createFromParcel(Parcel in) {
			return new Announcer(in);
		}

		public Announcer[] newArray(int size) {
			return new Announcer[size];
		}
	};

	/**
	 * Satisfies IdentifiableModel with the primary key.
	 */
	public long getId() {
		return id;
	}
}
