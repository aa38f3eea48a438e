package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Push of a noble upgrade: the new noble (noble_config), the upgrade video (noble_up_res) and how
 * long the video plays before the dialog shows (res_show_time, ms; 0 keeps the screen's default).
 * The main screen hands it to VipAndNoblePopManager, which opens NobleUpActivity with it.
 */
public class PushNobleBean extends BasePushMessage {
    public long res_show_time;
    public NobleConfig noble_config;
    public NobleUpRes noble_up_res;

    public static class NobleConfig {
        public int level;
        public String name;
    }

    public static class NobleUpRes {
        public String res_url;
    }

    public PushNobleBean() {
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        res_show_time = data.optLong("res_show_time");
        JSONObject config = data.optJSONObject("noble_config");
        if (config != null) {
            noble_config = new NobleConfig();
            noble_config.level = config.optInt("level");
            noble_config.name = config.optString("name");
        }
        JSONObject res = data.optJSONObject("noble_up_res");
        if (res != null) {
            noble_up_res = new NobleUpRes();
            noble_up_res.res_url = res.optString("res_url");
        }
    }

    /** Base data, res_show_time, then each part as a presence byte and its fields. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(res_show_time);
        dest.writeByte(noble_config != null ? (byte) 1 : (byte) 0);
        if (noble_config != null) {
            dest.writeInt(noble_config.level);
            dest.writeString(noble_config.name);
        }
        dest.writeByte(noble_up_res != null ? (byte) 1 : (byte) 0);
        if (noble_up_res != null) {
            dest.writeString(noble_up_res.res_url);
        }
    }

    protected PushNobleBean(Parcel in) {
        super(in);
        res_show_time = in.readLong();
        if (in.readByte() != 0) {
            noble_config = new NobleConfig();
            noble_config.level = in.readInt();
            noble_config.name = in.readString();
        }
        if (in.readByte() != 0) {
            noble_up_res = new NobleUpRes();
            noble_up_res.res_url = in.readString();
        }
    }

    public static final Parcelable.Creator<PushNobleBean> CREATOR = new Parcelable.Creator<PushNobleBean>() {
        @Override
        public PushNobleBean createFromParcel(Parcel source) {
            return new PushNobleBean(source);
        }

        @Override
        public PushNobleBean[] newArray(int size) {
            return new PushNobleBean[size];
        }
    };
}
