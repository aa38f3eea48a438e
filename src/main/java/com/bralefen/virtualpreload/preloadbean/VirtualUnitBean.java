/*
 * Describes one downloadable unit: download URL, file name, name, numeric resource version, type,
 * id, weight, a list of "replace" strings and a nested client-version pair. analysis builds it
 * from one element of VirtualPreLoadBean's unitList. The Parcelable methods copy most fields one
 * by one in a fixed order. The fields after replace are local state kept beside the parsed data
 * and are never set from JSON.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.virtualpreload.preload.VirtualZipLoadCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualUnitBean implements Parcelable {

    public VirtualActionClientVersion clientVersion;
    public String downloadUrl;
    public String fileName;
    public int resourceVersion;
    public String name;
    public int type;
    public int unitId;
    public int weight;
    public ArrayList<String> replace;


    //****************辅助字段
    public boolean isAllowLoadAtNoWiFi = false;        //网络为2g3g4g时也允许下载
    public int errorLoadCounts = 0;        //加载错误次数
    public VirtualZipLoadCallBack mCallBack;


    public VirtualUnitBean() {

    }

    public static VirtualUnitBean analysis(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        VirtualUnitBean item = null;
        try {
            item = new VirtualUnitBean();

            item.clientVersion = VirtualActionClientVersion.analysis(jobj.optJSONObject("clientVersion"));
            item.downloadUrl = jobj.optString("downloadUrl");
            item.fileName = jobj.optString("fileName");
            item.name = jobj.optString("name");
            // resourceVersion is read as an int here, unlike the string version in
            // ActionCateGenderBean. optInt gives 0 when the key is missing.
            item.resourceVersion = jobj.optInt("resourceVersion");
            item.type = jobj.optInt("type");
            item.unitId = jobj.optInt("unitId");
            item.weight = jobj.optInt("weight");
            // replace is always a fresh list, left empty when the key is absent, so a bean from
            // analysis needs no null check on it.
            item.replace = new ArrayList<>();


            JSONArray arr = jobj.optJSONArray("replace");
            if (arr != null)
            {
                for (int i = 0; i < arr.length(); i++) {
                    // getString turns number elements into text, so ["a",2] yields "a" and "2".
                    item.replace.add(arr.getString(i));
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("ActionCateGenderBean-analisy---error");
            sb.append(jobj.toString());
        } finally {
            // An exception leaves the later fields unset, but the bean is still returned rather
            // than null.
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
        dest.writeString(this.fileName);
        dest.writeInt(this.resourceVersion);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeInt(this.unitId);
        dest.writeInt(this.weight);
        dest.writeByte(this.isAllowLoadAtNoWiFi ? (byte) 1 : (byte) 0);
        dest.writeInt(this.errorLoadCounts);
    }

    /**
     * Reads mirror writeToParcel in order. Neither replace nor mCallBack is written, so both are
     * null on a bean rebuilt here.
     */
    protected VirtualUnitBean(Parcel in) {
        this.clientVersion = in.readParcelable(VirtualActionClientVersion.class.getClassLoader());
        this.downloadUrl = in.readString();
        this.fileName = in.readString();
        this.resourceVersion = in.readInt();
        this.name = in.readString();
        this.type = in.readInt();
        this.unitId = in.readInt();
        this.weight = in.readInt();
        this.isAllowLoadAtNoWiFi = in.readByte() != 0;
        this.errorLoadCounts = in.readInt();
    }

    public static final Parcelable.Creator<VirtualUnitBean> CREATOR = new Parcelable.Creator<VirtualUnitBean>() {
        @Override
        public VirtualUnitBean createFromParcel(Parcel source) {
            return new VirtualUnitBean(source);
        }

        @Override
        public VirtualUnitBean[] newArray(int size) {
            return new VirtualUnitBean[size];
        }
    };
}
