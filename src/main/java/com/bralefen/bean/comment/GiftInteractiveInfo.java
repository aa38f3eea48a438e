package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The interactive part of a gift: its serial (sn) and script id (ts_id), whether it hit (hit),
 * its kind (interactiveType) and the prize ids it can give (prizes).
 */
public class GiftInteractiveInfo implements Parcelable {
    public String sn;
    public String ts_id;
    public int hit;
    public int interactiveType;
    public List<Integer> prizes;

    public GiftInteractiveInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeString(this.ts_id);
        dest.writeInt(this.hit);
        dest.writeInt(this.interactiveType);
        dest.writeList(this.prizes);
    }

    protected GiftInteractiveInfo(Parcel in) {
        this.sn = in.readString();
        this.ts_id = in.readString();
        this.hit = in.readInt();
        this.interactiveType = in.readInt();
        ArrayList<Integer> list = new ArrayList<>();
        in.readList(list, Integer.class.getClassLoader());
        this.prizes = list.isEmpty() ? null : list;
    }

    public static final Parcelable.Creator<GiftInteractiveInfo> CREATOR = new Parcelable.Creator<GiftInteractiveInfo>() {
        @Override
        public GiftInteractiveInfo createFromParcel(Parcel source) {
            return new GiftInteractiveInfo(source);
        }

        @Override
        public GiftInteractiveInfo[] newArray(int size) {
            return new GiftInteractiveInfo[size];
        }
    };
}
