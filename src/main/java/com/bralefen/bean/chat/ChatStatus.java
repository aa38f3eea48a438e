package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A status message of the chat room (action 1, or types 3, 33, 34 and 51): everything it says is
 * in the base fields that ChatFactory fills (type, roomId, text, errno, errmsg), so its own part
 * has nothing to read and is always accepted.
 */
public class ChatStatus extends BaseChat {

    public ChatStatus() {
    }

    protected ChatStatus(Parcel in) {
        super(in);
        charmlevel = in.readInt();
        charmexp = in.readLong();
    }

    /** The anchor's charm level and experience after this status, when the message gives them. */
    public int charmlevel;
    public long charmexp;

    @Override
    public boolean parseExtends(int msgType, JSONObject json) {
        if (json != null) {
            charmlevel = json.optInt("charmlevel");
            charmexp = json.optLong("charmexp");
        }
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(charmlevel);
        dest.writeLong(charmexp);
    }

    public static final Parcelable.Creator<ChatStatus> CREATOR = new Parcelable.Creator<ChatStatus>() {
        @Override
        public ChatStatus createFromParcel(Parcel source) {
            return new ChatStatus(source);
        }

        @Override
        public ChatStatus[] newArray(int size) {
            return new ChatStatus[size];
        }
    };
}
