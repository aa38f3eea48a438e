/*
 * Push message from an area controller that carries its sender as a JSON string plus a decoded
 * AuchorBean. parse reads the creation time and the sender text after the base fields, decodes the
 * sender, and when decoding succeeds makes the sender's uid the message's sendUserId. convert
 * repeats that decoding from the stored senderJson alone, so it can rebuild sender on an instance
 * that holds only the string.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushAreaControllerBean extends BasePushMessage {
    /**
     * Defaults to the empty string, so convert does nothing until parse or the Parcel constructor
     * has set it.
     */
    public String senderJson = "";
    public AuchorBean sender;

    public String creatime;

    @Override
    public void convert() {
        super.convert();
        if (!TextUtils.isEmpty(senderJson)) {
            sender = JSONUtils.fromJson(AuchorBean.class, senderJson);
            if (sender != null) {
                // Overwrites the sendUserId that was set before parse, but only when the sender
                // decodes to a non-null bean.
                sendUserId = sender.uid;
            }
        }
    }

    @Override
    public void parse(JSONObject mPushJson) {
        super.parse(mPushJson);
        creatime = mPushJson.optString("creatime");
        // optString gives the nested sender object's JSON text, or the empty string when the key
        // is absent, which the emptiness check below skips.
        senderJson = mPushJson.optString("sender");
        if (!TextUtils.isEmpty(senderJson)) {
            sender = JSONUtils.fromJson(AuchorBean.class,
                    senderJson);
            if (sender != null) {
                sendUserId = sender.uid;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Sender, creatime and senderJson are written after the base data. The Parcel constructor
     * must read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.sender, flags);
        dest.writeString(this.creatime);
        dest.writeString(this.senderJson);
    }

    public PushAreaControllerBean() {
    }

    protected PushAreaControllerBean(Parcel in) {
        super(in);
        this.sender = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
        this.senderJson = in.readString();
    }

    public static final Parcelable.Creator<PushAreaControllerBean> CREATOR = new Parcelable.Creator<PushAreaControllerBean>() {
        @Override
        public PushAreaControllerBean createFromParcel(Parcel source) {
            return new PushAreaControllerBean(source);
        }

        @Override
        public PushAreaControllerBean[] newArray(int size) {
            return new PushAreaControllerBean[size];
        }
    };
}
