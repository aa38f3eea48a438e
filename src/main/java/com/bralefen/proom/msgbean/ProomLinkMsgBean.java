package com.bralefen.proom.msgbean;

import android.os.Parcel;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * Push of a party-room link request (236 request list changed, 237 request timed out, 238 request
 * changed, 240 link cancelled): live_id names the live, uid the user the request belongs to.
 */
public class ProomLinkMsgBean extends BasePushMessage {
    public String live_id;
    public String uid;

    public ProomLinkMsgBean() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        live_id = json.optString("live_id");
        uid = json.optString("uid");
    }

    protected ProomLinkMsgBean(Parcel in) {
        super(in);
        live_id = in.readString();
        uid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(live_id);
        dest.writeString(uid);
    }

    @Override
    public String toString() {
        return "ProomLinkMsgBean{mType=" + mType + ", live_id='" + live_id + "', uid='" + uid + "'}";
    }

    public static final Creator<ProomLinkMsgBean> CREATOR = new Creator<ProomLinkMsgBean>() {
        @Override
        public ProomLinkMsgBean createFromParcel(Parcel source) {
            return new ProomLinkMsgBean(source);
        }

        @Override
        public ProomLinkMsgBean[] newArray(int size) {
            return new ProomLinkMsgBean[size];
        }
    };
}
