/*
 * Bean for a follow/club status update that is read from extends and can be written to and read
 * from a Parcel. isFollowed and isJoined compare the stored flags with 1.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatFollowMsg extends BaseChat {
    private static final String TAG = "ChatFollowMsg";
    /**
     * FOLLOWED and JOINED share the value 1, each compared against its own field.
     */
    public static final int FOLLOWED = 1;
    public static final int JOINED = 1;

    public String uid;
    public String anchor;
    public int follow;
    public int join_club;

    public ChatFollowMsg() {
        super();
    }

    public boolean isFollowed() {
        return (follow == FOLLOWED);
    }

    public boolean isJoined() {
        return (join_club == JOINED);
    }

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
    	new StringBuilder().append("parseExtends() called with: ").append("type = [").append(type).append("], jsonObject = [").append(jsonObject).append("]");
        uid = jsonObject.optString("uid");
        anchor = jsonObject.optString("anchor");
        follow = jsonObject.optInt("follow", 0);
        join_club = jsonObject.optInt("join_club", 0);

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, or values are read into the
        // wrong fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeString(this.anchor);
        dest.writeInt(this.follow);
        dest.writeInt(this.join_club);
    }

    protected ChatFollowMsg(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.anchor = in.readString();
        this.follow = in.readInt();
        this.join_club = in.readInt();
    }

    public static final Parcelable.Creator<ChatFollowMsg> CREATOR = new Parcelable.Creator<ChatFollowMsg>() {
        @Override
        public ChatFollowMsg createFromParcel(Parcel source) {
            return new ChatFollowMsg(source);
        }

        @Override
        public ChatFollowMsg[] newArray(int size) {
            return new ChatFollowMsg[size];
        }
    };
}
