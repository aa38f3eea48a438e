package com.bralefen.proom.msgbean;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * Push that a party-room link ended (243): live_id names the live, uid and link_id the user and
 * the link, reason the text shown to the viewer (may be empty).
 */
public class ProomEndBean extends BasePushMessage {
    public String live_id;
    public String uid;
    public String link_id;
    public String reason;

    public ProomEndBean() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        live_id = json.optString("live_id");
        uid = json.optString("uid");
        link_id = json.optString("link_id");
        reason = json.optString("reason");
    }

    protected ProomEndBean(Parcel in) {
        super(in);
        live_id = in.readString();
        uid = in.readString();
        link_id = in.readString();
        reason = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(live_id);
        dest.writeString(uid);
        dest.writeString(link_id);
        dest.writeString(reason);
    }

    public static final Creator<ProomEndBean> CREATOR = new Creator<ProomEndBean>() {
        @Override
        public ProomEndBean createFromParcel(Parcel source) {
            return new ProomEndBean(source);
        }

        @Override
        public ProomEndBean[] newArray(int size) {
            return new ProomEndBean[size];
        }
    };
}
