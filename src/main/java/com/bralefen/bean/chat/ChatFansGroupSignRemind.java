package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Reminder to sign in to the fans group of host anchor (type 280). disturb, when present, says how
 * the reminder dialog may interrupt (its mode) and for how many seconds it stays valid.
 */
public class ChatFansGroupSignRemind extends BaseChat {
    public String anchor;
    public Disturb disturb;

    public ChatFansGroupSignRemind() {
    }

    /**
     * A missing or malformed "disturb" object leaves disturb null.
     */
    @Override
    public boolean parseExtends(int type, JSONObject json) {
        if (json != null) {
            anchor = json.optString("anchor");
            JSONObject disturbJson = json.optJSONObject("disturb");
            if (disturbJson != null) {
                disturb = JSONUtils.fromJson(Disturb.class, disturbJson.toString());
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
        dest.writeString(this.anchor);
        dest.writeParcelable(this.disturb, flags);
    }

    protected ChatFansGroupSignRemind(Parcel in) {
        super(in);
        this.anchor = in.readString();
        this.disturb = in.readParcelable(Disturb.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatFansGroupSignRemind> CREATOR = new Parcelable.Creator<ChatFansGroupSignRemind>() {
        @Override
        public ChatFansGroupSignRemind createFromParcel(Parcel source) {
            return new ChatFansGroupSignRemind(source);
        }

        @Override
        public ChatFansGroupSignRemind[] newArray(int size) {
            return new ChatFansGroupSignRemind[size];
        }
    };
}
