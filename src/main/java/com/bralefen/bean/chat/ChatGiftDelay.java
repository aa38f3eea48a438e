package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A gift to receiverid is delayed (type 81); the room shows the message text to its sender.
 */
public class ChatGiftDelay extends BaseChat {
    public String receiverid;

    public ChatGiftDelay() {
    }

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            receiverid = json.optString("receiverid");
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
        dest.writeString(this.receiverid);
    }

    protected ChatGiftDelay(Parcel in) {
        super(in);
        this.receiverid = in.readString();
    }

    public static final Parcelable.Creator<ChatGiftDelay> CREATOR = new Parcelable.Creator<ChatGiftDelay>() {
        @Override
        public ChatGiftDelay createFromParcel(Parcel source) {
            return new ChatGiftDelay(source);
        }

        @Override
        public ChatGiftDelay[] newArray(int size) {
            return new ChatGiftDelay[size];
        }
    };
}
