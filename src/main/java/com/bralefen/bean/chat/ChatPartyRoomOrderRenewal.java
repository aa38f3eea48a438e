package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A party-room order was renewed (type 262).
 */
public class ChatPartyRoomOrderRenewal extends BaseChat {

    public ChatPartyRoomOrderRenewal() {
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

    protected ChatPartyRoomOrderRenewal(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ChatPartyRoomOrderRenewal> CREATOR = new Parcelable.Creator<ChatPartyRoomOrderRenewal>() {
        @Override
        public ChatPartyRoomOrderRenewal createFromParcel(Parcel source) {
            return new ChatPartyRoomOrderRenewal(source);
        }

        @Override
        public ChatPartyRoomOrderRenewal[] newArray(int size) {
            return new ChatPartyRoomOrderRenewal[size];
        }
    };
}
