package com.bralefen.bossclub;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's boss-club badge, parsed by ChatJsonUtils.parseBossClubInfo or with Gson.
 */
public class BossClubInfo implements Parcelable {

    public String uid;
    public int level;
    public int status;
    public long score;
    public String vest;
    public String icon;
    public String name;
    public int width;
    public int height;
    public float leftpadding;

    public BossClubInfo() {
    }

    protected BossClubInfo(Parcel in) {
        this.uid = in.readString();
        this.level = in.readInt();
        this.status = in.readInt();
        this.score = in.readLong();
        this.vest = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.leftpadding = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeInt(this.level);
        dest.writeInt(this.status);
        dest.writeLong(this.score);
        dest.writeString(this.vest);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeFloat(this.leftpadding);
    }

    public static final Creator<BossClubInfo> CREATOR = new Creator<BossClubInfo>() {
        @Override
        public BossClubInfo createFromParcel(Parcel source) {
            return new BossClubInfo(source);
        }

        @Override
        public BossClubInfo[] newArray(int size) {
            return new BossClubInfo[size];
        }
    };
}
