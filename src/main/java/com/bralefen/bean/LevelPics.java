/*
 * Holds nine strings for level and badge pictures and parcels them: club, peppercoin, user level,
 * club level, charm, noble, member, VIP card level and its URL. Both sides of the Parcel transfer
 * handle all nine strings in one fixed order, so a new field must go at the same position in the
 * constructor and in writeToParcel. The public no-argument constructor leaves every field null, to
 * be filled by hand.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LevelPics implements Parcelable {
    public String clubIcon;
    public String peppercoinIcon;
    public String userLevel;
    public String clubLevel;
    public String charmLevel;
    public String nobleLevel;
    public String memberLevel;
    public String vipCardLevel;
    public String vipCardLevelUrl;

    public LevelPics(){}

    /**
     * Reads nine strings in the order writeToParcel writes them. A mismatch would put each later
     * value into the wrong field.
     */
    protected LevelPics(Parcel in) {
        clubIcon = in.readString();
        peppercoinIcon = in.readString();
        userLevel = in.readString();
        clubLevel = in.readString();
        charmLevel = in.readString();
        nobleLevel = in.readString();
        memberLevel = in.readString();
        vipCardLevel = in.readString();
        vipCardLevelUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clubIcon);
        dest.writeString(this.peppercoinIcon);
        dest.writeString(this.userLevel);
        dest.writeString(this.clubLevel);
        dest.writeString(this.charmLevel);
        dest.writeString(this.nobleLevel);
        dest.writeString(this.memberLevel);
        dest.writeString(this.vipCardLevel);
        dest.writeString(this.vipCardLevelUrl);

    }

    /**
     * The Android framework looks up this public static field to rebuild instances from a Parcel.
     */
    public static final Creator<LevelPics> CREATOR = new Creator<LevelPics>() {
        @Override
        public LevelPics createFromParcel(Parcel in) {
            return new LevelPics(in);
        }

        @Override
        public LevelPics[] newArray(int size) {
            return new LevelPics[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }


}
