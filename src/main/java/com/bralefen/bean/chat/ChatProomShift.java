package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A party room changed its shift (type 149).
 */
public class ChatProomShift extends BaseChat {

    public ChatProomShift() {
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

    protected ChatProomShift(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ChatProomShift> CREATOR = new Parcelable.Creator<ChatProomShift>() {
        @Override
        public ChatProomShift createFromParcel(Parcel source) {
            return new ChatProomShift(source);
        }

        @Override
        public ChatProomShift[] newArray(int size) {
            return new ChatProomShift[size];
        }
    };
}
