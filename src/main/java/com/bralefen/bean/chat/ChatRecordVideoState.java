package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Whether viewers may record the room's video (type 231).
 */
public class ChatRecordVideoState extends BaseChat {
    public boolean record_video;

    public ChatRecordVideoState() {
    }

    /**
     * A missing record_video switch leaves recording off.
     */
    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            record_video = json.optBoolean("record_video");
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
        dest.writeByte(this.record_video ? (byte) 1 : (byte) 0);
    }

    protected ChatRecordVideoState(Parcel in) {
        super(in);
        this.record_video = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ChatRecordVideoState> CREATOR = new Parcelable.Creator<ChatRecordVideoState>() {
        @Override
        public ChatRecordVideoState createFromParcel(Parcel source) {
            return new ChatRecordVideoState(source);
        }

        @Override
        public ChatRecordVideoState[] newArray(int size) {
            return new ChatRecordVideoState[size];
        }
    };
}
