/*
 * Push message carrying a nickname and a text message. parse lets the base class read its common
 * fields first and then takes the two strings, which default to empty when absent. The parcel form
 * appends nickname then message after the base data, and the package-private Parcel constructor
 * reads them back in that same order.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushAiCompassBean extends BasePushMessage {

    public static final Parcelable.Creator<PushAiCompassBean> CREATOR = new Parcelable.Creator<PushAiCompassBean>() {
        @Override
        public PushAiCompassBean createFromParcel(Parcel source) {
            return new PushAiCompassBean(source);
        }

        @Override
        public PushAiCompassBean[] newArray(int size) {
            return new PushAiCompassBean[size];
        }
    };
    private String nickname;
    private String message;

    public PushAiCompassBean() {
    }


    public String getMessage() {
        return message;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        this.nickname = data.optString("nickname");
        this.message = data.optString("message");
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.nickname);
        dest.writeString(this.message);
    }

    /**
     * The base class must consume its part of the Parcel first so the two string reads line up
     * with what writeToParcel appended.
     */
    PushAiCompassBean(Parcel in) {
        super(in);
        this.nickname = in.readString();
        this.message = in.readString();
    }
}
