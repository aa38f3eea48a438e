/*
 * Carries a chat message with a user content string, an emperor status code and two long values
 * named showTime and delay. The fields come from JSON in parseExtends. They travel through a
 * Parcel after the base chat fields, in the order contentUser, emperorStatus, showTime, delay.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatUserWorship extends BaseChat implements Parcelable {

    public String contentUser;
    public int emperorStatus;
    public long showTime;
    public long delay;

    public static final Creator<ChatUserWorship> CREATOR = new Creator<ChatUserWorship>() {
        public ChatUserWorship createFromParcel(Parcel in) {
            return new ChatUserWorship(in);
        }

        public ChatUserWorship[] newArray(int size) {
            return new ChatUserWorship[size];
        }
    };


    public ChatUserWorship() {
        super();
    }

    /**
     * optString gives an empty string when contentUser is absent, and the numeric reads give 0.
     * Parsing never reports failure, because the result is always true.
     */
    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                contentUser = jsonObject.optString("contentUser");
                emperorStatus = jsonObject.optInt("emperorStatus");
                showTime = jsonObject.optLong("showTime");
                delay = jsonObject.optLong("delay");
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
        dest.writeString(contentUser);
        // emperorStatus goes as an int, so the constructor must read it with readInt; reading it
        // as a long would shift every later field.
        dest.writeInt(emperorStatus);
        dest.writeLong(showTime);
        dest.writeLong(delay);
    }


    protected ChatUserWorship(Parcel in) {
        super(in);
        contentUser = in.readString();
        emperorStatus = in.readInt();
        showTime = in.readLong();
        delay = in.readLong();
    }

}
