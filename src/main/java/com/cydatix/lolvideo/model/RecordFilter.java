package com.cydatix.lolvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydatix.lolvideo.utils.CommonUtils;

/**
 * A filter the server offers for a list, e.g. a hero or video type; its id goes into the query.
 */
public class RecordFilter implements Parcelable {
    public int id;
    /**
     * The group the filter belongs to, such as "heros" or "video".
     */
    public String type;
    public String name;

    public RecordFilter(int id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public RecordFilter(Parcel in) {
        this.id = in.readInt();
        this.type = CommonUtils.readString(in);
        this.name = CommonUtils.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<RecordFilter> CREATOR = new Parcelable.Creator<RecordFilter>() {
        public RecordFilter createFromParcel(Parcel in) {
            return new RecordFilter(in);
        }

        public RecordFilter[] newArray(int size) {
            return new RecordFilter[size];
        }
    };
}
