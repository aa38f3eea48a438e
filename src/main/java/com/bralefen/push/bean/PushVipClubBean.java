package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Push of a VIP club upgrade; res_id names the upgrade effect that VIPClubManager must have ready
 * before VipClubUpgradeActivity shows it.
 */
public class PushVipClubBean extends BasePushMessage {
    public String res_id;

    public PushVipClubBean() {
    }

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        res_id = data.optString("res_id");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(res_id);
    }

    protected PushVipClubBean(Parcel in) {
        super(in);
        res_id = in.readString();
    }

    public static final Parcelable.Creator<PushVipClubBean> CREATOR = new Parcelable.Creator<PushVipClubBean>() {
        @Override
        public PushVipClubBean createFromParcel(Parcel source) {
            return new PushVipClubBean(source);
        }

        @Override
        public PushVipClubBean[] newArray(int size) {
            return new PushVipClubBean[size];
        }
    };
}
