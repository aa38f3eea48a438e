package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONObject;

/**
 * The gift shown on a feed, read by Gson from "gift".
 */
public class Gift implements Parcelable {

    public String giftid;
    public String giftname;
    public String icon;
    public int amount;
    /** The users who sent gifts to a feed, and the line shown after their avatars. */
    public List<AuchorBean> users;
    public String desc;

    public Gift() {
    }

    protected Gift(Parcel in) {
        this.giftid = in.readString();
        this.giftname = in.readString();
        this.icon = in.readString();
        this.amount = in.readInt();
        this.users = in.readArrayList(AuchorBean.class.getClassLoader());
        this.desc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.giftid);
        dest.writeString(this.giftname);
        dest.writeString(this.icon);
        dest.writeInt(this.amount);
        dest.writeList(this.users);
        dest.writeString(this.desc);
    }

    public static final Creator<Gift> CREATOR = new Creator<Gift>() {
        @Override
        public Gift createFromParcel(Parcel source) {
            return new Gift(source);
        }

        @Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
