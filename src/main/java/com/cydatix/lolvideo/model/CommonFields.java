/*
 * Field name constants shared by the models that implement this interface: id, three cover
 * variants, title, video unit id and update time.
 */
package com.cydatix.lolvideo.model;

/**
 * 公共属性
 * 
 */
public interface CommonFields {
	public final static String F_ID = "id";
	public final static String F_SNAPSHOT = "snapshot";
	public final static String F_SNAPSHOT1 = "snapshot1";
	public final static String F_SNAPSHOT2 = "snapshot2";
	public final static String F_TITLE = "title";
	public final static String F_VIDEO_UNIT_ID = "video_unit_id";
	public final static String F_UPDATED_AT = "updated_at";
}
