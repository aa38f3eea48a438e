/*
 * Carries a push activity dialog: parse fills it from push JSON, and the Parcelable pair writes
 * and reads its fields in a fixed order after the base class's fields. When the JSON has a
 * non-empty url, that url replaces scheme and the full JSON text is kept in extendsData.
 */
package com.bralefen.base.disturb;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.push.bean.BasePushMessage;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * push跳转弹窗子类
 */
public class PushActiveDialogBean extends BasePushMessage {

    /**
     * Rebuilds beans through the Parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<PushActiveDialogBean> CREATOR = new Parcelable.Creator<PushActiveDialogBean>() {
        @Override
        public PushActiveDialogBean createFromParcel(Parcel source) {
            return new PushActiveDialogBean(source);
        }

        @Override
        public PushActiveDialogBean[] newArray(int size) {
            return new PushActiveDialogBean[size];
        }
    };

    //弹窗的跳转scheme
    public String scheme;

    //弹窗创建的时间戳
    public long creatime;

    //弹窗结束的时间戳
    public long endtime;

    public String liveid;

    public String client_version;

    //弹窗的模式，包括runnow、append、discard，默认为append
    public String mode;

    //是否是启动时的弹窗
    public boolean fromStartUp;

    public String mAuthorId;
    public String mRelateId;

    public String activityId = "";
    public String method;
    /**
     * Not written to the Parcel, so a bean read back has it null and showDialog skips the
     * half-screen ratio options.
     */
    public HashMap<String, Object> postcard;

    public boolean repeatShow = false;
    public String extendsData;

    public PushActiveDialogBean() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        // Keeps the raw JSON; it is not parceled.
        this.mPushJson = json;
        //解析基本参数
        scheme = json.optString("scheme");
        creatime = json.optLong("creatime");
        // optLong gives 0 when the key is absent, so such a dialog already counts as expired when
        // showDialog checks it.
        endtime = json.optLong("endtime");
        liveid = json.optString("liveid");
        // An absent mode gives an empty string, which saveDialogBean turns into append.
        mode = json.optString("mode");
        client_version = json.optString("client_version");
        String url = json.optString("url");
        // A url takes priority over scheme.
        if (!TextUtils.isEmpty(url)) {
            scheme = url;
            extendsData = json.toString();
        }
        LogManagerLite.getInstance().log("jdoe: 收到活动弹窗Push消息" + json.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public JSONObject mPushJson;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly, and each boolean takes one byte.
        super.writeToParcel(dest, flags);
        dest.writeString(this.scheme);
        dest.writeLong(this.creatime);
        dest.writeLong(this.endtime);
        dest.writeString(this.liveid);
        dest.writeString(this.client_version);
        dest.writeString(this.mode);
        dest.writeByte(this.fromStartUp ? (byte) 1 : (byte) 0);
        dest.writeString(this.mAuthorId);
        dest.writeString(this.mRelateId);
        dest.writeByte(this.repeatShow ? (byte) 1 : (byte) 0);
        dest.writeString(this.method);
        dest.writeString(this.extendsData);

    }

    /**
     * Field initializers run after super(in), so activityId keeps its initial value while postcard
     * and mPushJson stay null.
     */
    protected PushActiveDialogBean(Parcel in) {
        super(in);
        this.scheme = in.readString();
        this.creatime = in.readLong();
        this.endtime = in.readLong();
        this.liveid = in.readString();
        this.client_version = in.readString();
        this.mode = in.readString();
        this.fromStartUp = in.readByte() != 0;
        this.mAuthorId = in.readString();
        this.mRelateId = in.readString();
        this.repeatShow = in.readByte() != 0;
        this.method = in.readString();
        extendsData = in.readString();
    }
}
