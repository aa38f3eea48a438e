/*
 * Holds one downloadable resource entry: a URL, a file name, a duration, a resource version and a
 * nested client-version pair. analysis builds it from a JSON object, and the bean is passed
 * between Android components as a Parcelable. JSON never sets the two trailing fields, but the
 * Parcel does carry them. writeToParcel and the Parcel constructor must keep the same field order,
 * because Parcel reads are positional.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/***
 * Desc:虚拟形象资源配置bean
 */
public class ActionCateGenderBean implements Parcelable {

    public VirtualActionClientVersion clientVersion;            //客户端版本号
    public String downloadUrl;                                  //下载路径
    public long duration;                                       //动画时长
    public String fileName;                                     //下载文件名
    public String resourceVersion;                              //资源版本

    //**********************本地额外记录
    public boolean isAllowLoadAtNoWiFi = false;        //网络为2g3g4g时也允许下载
    public int loadCounts = 0;        //加载次数


    public ActionCateGenderBean() {

    }

    //解析json
    public static ActionCateGenderBean analysis(JSONObject jobj) {
        // A null input gives null rather than an empty bean, so callers such as ActionCategoryBean
        // store null for an absent key.
        if (jobj == null) {
            return null;
        }
        ActionCateGenderBean item = null;
        try {
            item = new ActionCateGenderBean();

            // optJSONObject returns null when the key is missing or is not an object, so
            // clientVersion is then null. The opt getters below return an empty string or 0
            // instead of throwing.
            item.clientVersion = VirtualActionClientVersion.analysis(jobj.optJSONObject("clientVersion"));
            item.downloadUrl = jobj.optString("downloadUrl");
            item.duration = jobj.optLong("duration");
            item.fileName = jobj.optString("fileName");
            item.resourceVersion = jobj.optString("resourceVersion");

        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("ActionCateGenderBean-analisy---error");
            sb.append(jobj.toString());
        } finally {
            // Returning from finally discards any exception, so the caller gets the partly filled
            // item instead of an error.
            return item;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.clientVersion, flags);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.duration);
        dest.writeString(this.fileName);
        dest.writeString(this.resourceVersion);
        // The flag travels as one byte, 1 for true and 0 for false. The constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.isAllowLoadAtNoWiFi ? (byte) 1 : (byte) 0);
        dest.writeInt(this.loadCounts);
    }

    protected ActionCateGenderBean(Parcel in) {
        this.clientVersion = in.readParcelable(VirtualActionClientVersion.class.getClassLoader());
        this.downloadUrl = in.readString();
        this.duration = in.readLong();
        this.fileName = in.readString();
        this.resourceVersion = in.readString();
        this.isAllowLoadAtNoWiFi = in.readByte() != 0;
        this.loadCounts = in.readInt();
    }

    public static final Parcelable.Creator<ActionCateGenderBean> CREATOR = new Parcelable.Creator<ActionCateGenderBean>() {
        @Override
        public ActionCateGenderBean createFromParcel(Parcel source) {
            return new ActionCateGenderBean(source);
        }

        @Override
        public ActionCateGenderBean[] newArray(int size) {
            return new ActionCateGenderBean[size];
        }
    };
}
