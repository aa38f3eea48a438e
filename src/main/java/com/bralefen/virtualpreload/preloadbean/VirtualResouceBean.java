/*
 * Top-level resource configuration. analysis reads the "action" object into an ActionMusterBean,
 * the "image" object into a map from key to ActionCateGenderBean through getMap, and the "version"
 * string. The Parcelable methods extend BaseBean's: the base class's data is written first and
 * read back first through super(in).
 */
package com.bralefen.virtualpreload.preloadbean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Desc:虚拟形象资源配置bean
 */

@SuppressLint("ParcelCreator")
public class VirtualResouceBean extends BaseBean {

    public ActionMusterBean action;
    public HashMap<String, ActionCateGenderBean> imageMap;
    public String version;

    public VirtualResouceBean() {

    }

    public static VirtualResouceBean analysis(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }

        VirtualResouceBean info = null;
        try {

            info = new VirtualResouceBean();

            // A missing "action" key leaves action null, while a missing "image" key makes getMap
            // return null rather than an empty map.
            info.action = ActionMusterBean.analysis(jobj.optJSONObject("action"));

            info.imageMap = getMap(jobj.optJSONObject("image"));

            info.version = jobj.optString("version");

        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualResouceBean-analisy---error");
            sb.append(jobj.toString());
        } finally {
            return info;
        }
    }

    private static HashMap<String, ActionCateGenderBean> getMap(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }

        HashMap<String, ActionCateGenderBean> map = new HashMap<>();
        try {
            Iterator<String> it = jobj.keys();
            while (it.hasNext()) {
                String key = it.next();
                // optString turns an object value into its JSON text, which is parsed again below.
                // A value that is not an object makes new JSONObject throw, which ends the loop.
                String json = jobj.optString(key);
                // Entries whose value is an empty string are skipped; for example
                // {"a":{...},"b":""} yields a map holding only key a.
                if (!TextUtils.isEmpty(json)) {
                    ActionCateGenderBean value = ActionCateGenderBean.analysis(new JSONObject(json));
                    if (value != null) {
                        map.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualResouceBean-getMap---error");
            sb.append(jobj.toString());
        } finally {
            // Whatever was put before an exception is returned, so a failure partway through gives
            // a partial map rather than null.
            return map;
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first, which matches the Parcel constructor: it must call
        // super(in) before its own reads.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.action, flags);
        dest.writeSerializable(this.imageMap);
        dest.writeString(this.version);
    }

    protected VirtualResouceBean(Parcel in) {
        super(in);
        this.action = in.readParcelable(ActionMusterBean.class.getClassLoader());
        this.imageMap = (HashMap<String, ActionCateGenderBean>) in.readSerializable();
        this.version = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VirtualResouceBean> CREATOR = new Parcelable.Creator<VirtualResouceBean>() {
        @Override
        public VirtualResouceBean createFromParcel(Parcel source) {
            return new VirtualResouceBean(source);
        }

        @Override
        public VirtualResouceBean[] newArray(int size) {
            return new VirtualResouceBean[size];
        }
    };
}
