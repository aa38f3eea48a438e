/*
 * Parcelable user profile with counters and follow and block flags, read from JSON or restored
 * from a Parcel.
 */
package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FollowUser implements Parcelable {
    public String uid;//id
    public String avatar;//头像
    public String nickname;//名字
    public String signature;//描述
    public int lives;//直播次数
    public int watches;//观看人数
    public int followings;//关注数
    public int followers;//粉丝数
    public int praises;//赞数
    public int likes;
    public boolean blocked;
    public boolean followed;

    public FollowUser() {
    }

    /**
     * Missing keys fall back to org.json defaults: "" for strings, 0 for ints and false for
     * booleans.
     */
    public FollowUser(JSONObject json) {
        if (json != null) {
            this.uid = json.optString("uid");
            this.nickname = json.optString("nickname");
            this.avatar = json.optString("avatar");
            this.signature = json.optString("signature");
            // likes is not read from JSON, so it stays 0 unless set elsewhere; only the Parcel
            // path carries it.
            this.lives = json.optInt("lives");
            this.watches = json.optInt("watches");
            this.followings = json.optInt("followings");
            this.followers = json.optInt("followers");
            this.praises = json.optInt("praises");
            this.blocked = json.optBoolean("blocked");
            this.followed = json.optBoolean("followed");
        }
    }

    public FollowUser(Parcel in) {
        // Read order follows writeToParcel, not the field order: nickname comes before avatar, and
        // the two booleans come last.
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        signature = in.readString();
        lives = in.readInt();
        watches = in.readInt();
        followings=in.readInt();
        followers=in.readInt();
        praises=in.readInt();
        likes=in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false, so any value other than 1 reads
        // back as false.
        blocked=in.readInt()==1;
        followed=in.readInt()==1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(signature);
        dest.writeInt(lives);
        dest.writeInt(watches);
        dest.writeInt(followings);
        dest.writeInt(followers);
        dest.writeInt(praises);
        dest.writeInt(likes);
        // Written as 1 or 0 to pair with the ==1 check in the Parcel constructor.
        dest.writeInt(blocked?1:0);
        dest.writeInt(followed?1:0);
    }

    /**
     * Android uses CREATOR to rebuild FollowUser instances from a Parcel.
     */
    public static final Parcelable.Creator<FollowUser> CREATOR = new FollowUserCreator();
}
