package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The host turned background music on or off (type 94). The message carries no more than the
 * base fields.
 */
public class ChatMusicSwitch extends BaseChat {

    public ChatMusicSwitch() {
    }

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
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
    }

    protected ChatMusicSwitch(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ChatMusicSwitch> CREATOR = new Parcelable.Creator<ChatMusicSwitch>() {
        @Override
        public ChatMusicSwitch createFromParcel(Parcel source) {
            return new ChatMusicSwitch(source);
        }

        @Override
        public ChatMusicSwitch[] newArray(int size) {
            return new ChatMusicSwitch[size];
        }
    };
}
