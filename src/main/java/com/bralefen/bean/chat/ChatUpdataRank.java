/*
 * Carries a chat message reporting a user's rank and contribution score in a room, along with a
 * version number and an avatar. The base class handles the common chat fields. parseExtends fills
 * the extra fields from the message JSON. writeToParcel and the Parcel constructor then move those
 * fields through an Android Parcel in one fixed order, after the base fields.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import org.json.JSONObject;

public class ChatUpdataRank extends BaseChat {
    public long version;
    public long uid;
    public String avatar;
    public long roomid;
    public long rank;
    public long contribute_score;

    public static final Creator<ChatUpdataRank> CREATOR = new Creator<ChatUpdataRank>() {
        public ChatUpdataRank createFromParcel(Parcel in) {
            return new ChatUpdataRank(in);
        }

        public ChatUpdataRank[] newArray(int size) {
            return new ChatUpdataRank[size];
        }
    };


    public ChatUpdataRank() {
        super();
    }

    /**
     * A missing or non-numeric key leaves a numeric field at 0, and a missing avatar becomes an
     * empty string. The method returns true even when the JSON object is null, in which case no
     * field changes.
     */
    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                version = jsonObject.optLong("version");
                uid = jsonObject.optLong("uid");
                roomid = jsonObject.optLong("roomid");
                rank = jsonObject.optLong("rank");
                contribute_score = jsonObject.optLong("contribute_score");
                avatar = jsonObject.optString("avatar");
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return true;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This write order must match the reads in the Parcel constructor exactly, because Parcel
        // data carries no field names and any mismatch shifts every later value.
        dest.writeLong(version);
        dest.writeLong(uid);
        dest.writeString(avatar);
        dest.writeLong(roomid);
        dest.writeLong(rank);
        dest.writeLong(contribute_score);
    }


    protected ChatUpdataRank(Parcel in) {
        super(in);
        version = in.readLong();
        uid = in.readLong();
        avatar = in.readString();
        roomid = in.readLong();
        rank = in.readLong();
        contribute_score = in.readLong();
    }

}
