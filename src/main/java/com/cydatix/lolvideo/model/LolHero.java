/*
 * Hero model with a name, a nickname, three face images and an integer flag, passed between
 * components as a Parcelable. The flag marks a hero as latest (7) or free (4), as checked by
 * isLatest and isFree; any other value means neither.
 */
package com.cydatix.lolvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydatix.lolvideo.utils.CommonUtils;

/**
 * 英雄
 * 
 */
public class LolHero implements CommonFields, Parcelable, IdentifiableModel {
	public static final String F_NAME = "name";
	public static final String F_NICK = "nick";
	public static final String F_FACE = "face";
	public static final String F_FACE1 = "face1";
	public static final String F_FACE2 = "face2";
	/** 标识 **/
	public static final String F_FLAG = "flag";

	/**
	 * 主键Id
	 */
	public long id;
	/**
	 * 姓名 英雄名称
	 */
	public String name;
	/**
	 * 昵称
	 */
	public String nick;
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
	public int flag;
	/**
	 * Values compared against flag; a hero can match at most one of them, since flag holds a
	 * single value.
	 */
	public static final int FLAG_LATEST = 7;
	public static final int FLAG_FREE = 4;
	public LolHero(long id, String name, String nick, String face,
			String face1, String face2, int flag) {
		this.id = id;
		this.name = name;
		this.nick = nick;
		this.face = face;
		this.face1 = face1;
		this.face2 = face2;
		this.flag = flag;
	}

	/**
	 * Reads id, name, nick, face, face1, face2 and then flag, in the order writeToParcel writes
	 * them; flag comes last as an int.
	 */
	public LolHero(Parcel in) {
		this.id = in.readLong();
		this.name = CommonUtils.readString(in);
		this.nick = CommonUtils.readString(in);
		this.face = CommonUtils.readString(in);
		this.face1 = CommonUtils.readString(in);
		this.face2 = CommonUtils.readString(in);
		this.flag = in.readInt();
	}

	/**
	 * True only when flag equals 7; for example, flag 4 gives false here and true from isFree.
	 */
	public boolean isLatest() {
		return this.flag == FLAG_LATEST;
	}

	public boolean isFree() {
		return this.flag == FLAG_FREE;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeString(this.nick);
		dest.writeString(this.face);
		dest.writeString(this.face1);
		dest.writeString(this.face2);
		dest.writeInt(this.flag);
	}

	/**
	 * Required by Parcelable to rebuild heroes and hero arrays from a Parcel.
	 */
	public static final Parcelable.Creator<LolHero> CREATOR = new Parcelable.Creator<LolHero>() {
		public LolHero createFromParcel(Parcel in) {
			return new LolHero(in);
		}

		public LolHero[] newArray(int size) {
			return new LolHero[size];
		}
	};

	/**
	 * Satisfies IdentifiableModel with the primary key.
	 */
	public long getId() {
		return id;
	}
}
