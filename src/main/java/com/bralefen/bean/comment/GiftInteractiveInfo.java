package com.bralefen.bean.comment;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * The interactive part of a gift (interactive_info): session (sn, ts_id), hit, interactive type and
 * the prizes drawn.
 */
@SuppressWarnings("unchecked")
public class GiftInteractiveInfo implements Parcelable {

    public String sn;
    public String ts_id;
    public int hit;
    public int interactiveType;
    public List<Integer> prizes;

    public GiftInteractiveInfo() {
    }

    protected GiftInteractiveInfo(Parcel in) {
        this.sn = in.readString();
        this.ts_id = in.readString();
        this.hit = in.readInt();
        this.interactiveType = in.readInt();
        this.prizes = in.readArrayList(Integer.class.getClassLoader());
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

    public static final Creator<GiftInteractiveInfo> CREATOR = new Creator<GiftInteractiveInfo>() {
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
