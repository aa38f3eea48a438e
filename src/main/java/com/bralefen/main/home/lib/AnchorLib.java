package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The anchor of a live or notice feed ("anchor"/"author"): the fields the notice card shows (uid,
 * nickname, avatar, popularity, whether the user follows it), read from the object as the server sent
 * it (null for a missing object); a Parcel carries the object and the fields as they are now.
 */
public class AnchorLib implements Parcelable {
    public String json;
    public String uid;
    public String nickname;
    public String avatar;
    public long likeTotal;
    public boolean followed;

    public AnchorLib() {
    }

    public AnchorLib(JSONObject json) {
        this.json = json == null ? null : json.toString();
        read(json);
    }

    public AnchorLib(Parcel in) {
        json = in.readString();
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        likeTotal = in.readLong();
        followed = in.readByte() != 0;
    }

    private void read(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optString("uid");
        nickname = json.optString("nickname");
        avatar = json.optString("avatar");
        likeTotal = json.optLong("likeTotal");
        followed = json.optBoolean("followed");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeLong(likeTotal);
        dest.writeByte((byte) (followed ? 1 : 0));
    }

    public static final Parcelable.Creator<AnchorLib> CREATOR = new Parcelable.Creator<AnchorLib>() {
        @Override
        public AnchorLib createFromParcel(Parcel in) {
            return new AnchorLib(in);
        }

        @Override
        public AnchorLib[] newArray(int size) {
            return new AnchorLib[size];
        }
    };
}
