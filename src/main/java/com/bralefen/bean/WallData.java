/*
 * Holds a user's cover wall data (cover count, tips, last cover and a list of wall details) and
 * moves it through Parcels after the BaseBean fields. The Parcel constructor and writeToParcel
 * share one fixed field order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class WallData extends BaseBean {
    public int multiCover;
    public String coverTips;
    public String lastCover;
    public List<WallDetail> wallDetail;
    public String coverBannerNotice;//间隔tips
    public String coverNotice;//跑马灯tips

    public WallData() {
    }

    /**
     * Restores the six fields in write order but, unlike the Parcel constructor, does not read the
     * base-class fields first. The parcel must therefore already be positioned past them.
     */
    public void readFromParcel(Parcel source) {
        this.multiCover = source.readInt();
        this.coverTips = source.readString();
        this.lastCover = source.readString();
        this.wallDetail = source.createTypedArrayList(WallDetail.CREATOR);
        this.coverBannerNotice=source.readString();
        this.coverNotice=source.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.multiCover);
        dest.writeString(this.coverTips);
        dest.writeString(this.lastCover);
        // A null wallDetail is written as a -1 length, and createTypedArrayList then returns null,
        // so null survives the round trip.
        dest.writeTypedList(this.wallDetail);
        dest.writeString(this.coverBannerNotice);
        dest.writeString(this.coverNotice);

    }

    protected WallData(Parcel in) {
        super(in);
        this.multiCover = in.readInt();
        this.coverTips = in.readString();
        this.lastCover = in.readString();
        this.wallDetail = in.createTypedArrayList(WallDetail.CREATOR);
        this.coverBannerNotice=in.readString();
        this.coverNotice=in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WallData> CREATOR = new Parcelable.Creator<WallData>() {
        @Override
        public WallData createFromParcel(Parcel source) {
            return new WallData(source);
        }

        @Override
        public WallData[] newArray(int size) {
            return new WallData[size];
        }
    };
}
