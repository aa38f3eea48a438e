/*
 * Carries a result code and message pair ("res", "msg"). Parse maps a JSONObject onto the bean
 * through JSONUtils, and the parcel code moves both strings after the BaseBean fields.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class ProtectionStatusBean extends BaseBean {
    public String res;
    public String msg;



    /**
     * Implements IParser so that callers which accept a parser for this type can build the bean
     * from a JSONObject.
     */
    public static class Parse implements IParser<ProtectionStatusBean> {
        @Override
        public ProtectionStatusBean parse(JSONObject jsonObject) {
            // The whole object is turned back into text before being handed to JSONUtils.fromJson.
            return JSONUtils.fromJson(ProtectionStatusBean.class, jsonObject.toString());
        }
    }

    public static final Parcelable.Creator<ProtectionStatusBean> CREATOR = new Creator<ProtectionStatusBean>() {
        @Override
        public ProtectionStatusBean[] newArray(int size) {
            return new ProtectionStatusBean[size];
        }

        @Override
        public ProtectionStatusBean createFromParcel(Parcel source) {
            return new ProtectionStatusBean(source);
        }
    };

    /**
     * Reads res and then msg after BaseBean's fields, the order in which writeToParcel writes
     * them.
     */
    public ProtectionStatusBean(Parcel in) {
        super(in);
        res = in.readString();
        msg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(res);
        dest.writeString(msg);
    }


}
