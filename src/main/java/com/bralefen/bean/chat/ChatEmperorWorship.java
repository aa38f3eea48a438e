/*
 * Reads a user object, two content strings, a showEmperor flag and two long values from the
 * extension JSON and parcels them after the BaseChat data. parseExtends returns true in every
 * case, including a null payload.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

/**
 * 冲恒星-膜拜信息
 */
public class ChatEmperorWorship extends BaseChat {
    public boolean showEmperor;
    public AuchorBean userInfo;
    public String contentEmperor;
    public String contentUser;
    public long showTime;
    public long delay;

    public ChatEmperorWorship() {

    }

    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            try {
                // userInfo is converted first; if JSONUtils throws here, the exception is dropped
                // and none of the fields below are assigned, since they sit in the same try.
                userInfo = JSONUtils.fromJson(AuchorBean.class, json.optString("userInfo"));// 信息
                contentEmperor = json.optString("contentEmperor");
                contentUser = json.optString("contentUser");
                showEmperor = json.optBoolean("showEmperor");
                showTime = json.optLong("showTime");
                delay = json.optLong("delay");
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
        // Write order is userInfo, the two content strings, showEmperor as a byte, showTime, then
        // delay; the Parcel constructor reads them back in that order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.contentEmperor);
        dest.writeString(this.contentUser);
        dest.writeByte(this.showEmperor ? (byte) 1 : (byte) 0);
        dest.writeLong(this.showTime);
        dest.writeLong(delay);
    }

    protected ChatEmperorWorship(Parcel in) {
        super(in);
        this.userInfo = in.readParcelable(AuchorBean.class.getClassLoader());
        this.contentEmperor = in.readString();
        this.contentUser = in.readString();
        this.showEmperor = in.readByte() != 0;
        this.showTime = in.readLong();
        this.delay = in.readLong();
    }

    public static final Creator<ChatEmperorWorship> CREATOR = new Creator<ChatEmperorWorship>() {
        @Override
        public ChatEmperorWorship createFromParcel(Parcel source) {
            return new ChatEmperorWorship(source);
        }

        @Override
        public ChatEmperorWorship[] newArray(int size) {
            return new ChatEmperorWorship[size];
        }
    };
}
