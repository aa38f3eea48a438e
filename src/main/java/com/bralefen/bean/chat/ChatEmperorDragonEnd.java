package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * End of the emperor-dragon run (type 356): the room's entry for the run is taken down. The
 * message carries no more than the base fields.
 */
public class ChatEmperorDragonEnd extends BaseChat {

    public ChatEmperorDragonEnd() {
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

    protected ChatEmperorDragonEnd(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ChatEmperorDragonEnd> CREATOR = new Parcelable.Creator<ChatEmperorDragonEnd>() {
        @Override
        public ChatEmperorDragonEnd createFromParcel(Parcel source) {
            return new ChatEmperorDragonEnd(source);
        }

        @Override
        public ChatEmperorDragonEnd[] newArray(int size) {
            return new ChatEmperorDragonEnd[size];
        }
    };
}
