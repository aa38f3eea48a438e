/*
 * Parses a preload list: the JSON array "unitList" becomes VirtualUnitBean objects, alongside a
 * "version" string. The list goes through a Parcel as a typed list whose elements are rebuilt with
 * VirtualUnitBean.CREATOR.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualPreLoadBean implements Parcelable {

    public ArrayList<VirtualUnitBean> unitList;
    public String version;

    public VirtualPreLoadBean() {

    }

    public static VirtualPreLoadBean analysis(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        VirtualPreLoadBean item = null;
        try {
            item = new VirtualPreLoadBean();
            // The list is created before any parsing, so a bean returned by analysis always has a
            // non-null unitList, left empty when the array is empty or parsing fails early.
            item.unitList = new ArrayList<>();

            // getJSONArray throws when "unitList" is missing or is not an array. The catch then
            // skips the rest, so version stays null.
            JSONArray arr = jobj.getJSONArray("unitList");
            if (arr != null && arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    // getJSONObject throws on a non-object element instead of returning null, so
                    // such an element ends parsing; elements before it are kept.
                    if (arr.getJSONObject(i) != null) {
                        VirtualUnitBean temp = VirtualUnitBean.analysis(arr.getJSONObject(i));
                        item.unitList.add(temp);
                    }
                }
            }

            item.version = jobj.optString("version");

        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("ActionCateGenderBean-analisy---error");
            sb.append(jobj.toString());
        } finally {
            return item;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.unitList);
        dest.writeString(this.version);
    }

    protected VirtualPreLoadBean(Parcel in) {
        this.unitList = in.createTypedArrayList(VirtualUnitBean.CREATOR);
        this.version = in.readString();
    }

    public static final Parcelable.Creator<VirtualPreLoadBean> CREATOR = new Parcelable.Creator<VirtualPreLoadBean>() {
        @Override
        public VirtualPreLoadBean createFromParcel(Parcel source) {
            return new VirtualPreLoadBean(source);
        }

        @Override
        public VirtualPreLoadBean[] newArray(int size) {
            return new VirtualPreLoadBean[size];
        }
    };
}
