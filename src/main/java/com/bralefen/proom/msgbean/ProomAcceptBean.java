package com.bralefen.proom.msgbean;

import android.os.Parcel;

import com.bralefen.live.layout.bean.FpsInfo;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.rtc.info.RtcJoinBean;

import org.json.JSONObject;

/**
 * Push that a party-room link was accepted (239): the user (uid) may link on seat, with link_id,
 * mode and av_flags. tmid names the one device the accept is for, when set; a multi-login accept
 * asks the user first. rtcJoinBean (from "rtc") says how to join the RTC room; without it the
 * accept cannot be honoured. streamSetting is the video setting to publish with. The RTC part is
 * not parcelled: it is rebuilt by whoever holds the rtc data.
 */
public class ProomAcceptBean extends BasePushMessage {
    public String live_id;
    public String uid;
    public String link_id;
    public String tmid;
    public String seat;
    public String mode;
    public String type;
    public int av_flags;
    public boolean multi_login;
    public boolean auto_invite;
    public FpsInfo streamSetting;
    public RtcJoinBean rtcJoinBean;

    public ProomAcceptBean() {
    }

    public boolean isMultiLogin() {
        return multi_login;
    }

    /** True when the link came from an automatic invite rather than the user's own request. */
    public boolean isAutoInvite() {
        return auto_invite;
    }

    /** Missing keys give "" or 0; streamSetting and rtcJoinBean stay null without their objects. */
    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        live_id = json.optString("live_id");
        uid = json.optString("uid");
        link_id = json.optString("link_id");
        tmid = json.optString("tmid");
        seat = json.optString("seat");
        mode = json.optString("mode");
        type = json.optString("type");
        av_flags = json.optInt("av_flags");
        multi_login = json.optBoolean("multi_login");
        auto_invite = json.optBoolean("auto_invite");
        JSONObject stream = json.optJSONObject("stream_setting");
        streamSetting = stream != null ? new FpsInfo(stream) : null;
        JSONObject rtc = json.optJSONObject("rtc");
        rtcJoinBean = rtc != null ? new RtcJoinBean(rtc) : null;
    }

    protected ProomAcceptBean(Parcel in) {
        super(in);
        live_id = in.readString();
        uid = in.readString();
        link_id = in.readString();
        tmid = in.readString();
        seat = in.readString();
        mode = in.readString();
        type = in.readString();
        av_flags = in.readInt();
        multi_login = in.readByte() != 0;
        auto_invite = in.readByte() != 0;
        if (in.readByte() != 0) {
            streamSetting = new FpsInfo();
            streamSetting.setWidth(in.readInt());
            streamSetting.setHeight(in.readInt());
            streamSetting.setFps(in.readInt());
            streamSetting.setRate(in.readInt());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(live_id);
        dest.writeString(uid);
        dest.writeString(link_id);
        dest.writeString(tmid);
        dest.writeString(seat);
        dest.writeString(mode);
        dest.writeString(type);
        dest.writeInt(av_flags);
        dest.writeByte(multi_login ? (byte) 1 : (byte) 0);
        dest.writeByte(auto_invite ? (byte) 1 : (byte) 0);
        dest.writeByte(streamSetting != null ? (byte) 1 : (byte) 0);
        if (streamSetting != null) {
            dest.writeInt(streamSetting.getWidth());
            dest.writeInt(streamSetting.getHeight());
            dest.writeInt(streamSetting.getFps());
            dest.writeInt(streamSetting.getRate());
        }
    }

    public static final Creator<ProomAcceptBean> CREATOR = new Creator<ProomAcceptBean>() {
        @Override
        public ProomAcceptBean createFromParcel(Parcel source) {
            return new ProomAcceptBean(source);
        }

        @Override
        public ProomAcceptBean[] newArray(int size) {
            return new ProomAcceptBean[size];
        }
    };
}
