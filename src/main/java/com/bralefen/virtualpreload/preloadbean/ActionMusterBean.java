/*
 * Groups four action categories, each parsed into an ActionCategoryBean from the JSON key of the
 * same name: action_xuanyao, action_hudong, action_daiji and action_huanzhuang. Each
 * ActionCategoryBean in turn holds the resource entries. analysis is the JSON entry point and
 * fills VirtualResouceBean's "action" field. The Parcelable methods copy the whole tree through
 * nested writeParcelable calls.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ActionMusterBean implements Parcelable {

    public ActionCategoryBean action_xuanyao;
    public ActionCategoryBean action_hudong;
    public ActionCategoryBean action_daiji;
    public ActionCategoryBean action_huanzhuang;


    public ActionMusterBean() {

    }

    public static ActionMusterBean analysis(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        ActionMusterBean item = null;
        try {
            item = new ActionMusterBean();

            // The categories are parsed independently: a missing key makes only that field null,
            // and the other three are still parsed.
            item.action_xuanyao = ActionCategoryBean.analysis(jobj.optJSONObject("action_xuanyao"));
            item.action_hudong = ActionCategoryBean.analysis(jobj.optJSONObject("action_hudong"));
            item.action_daiji = ActionCategoryBean.analysis(jobj.optJSONObject("action_daiji"));
            item.action_huanzhuang = ActionCategoryBean.analysis(jobj.optJSONObject("action_huanzhuang"));

        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("ActionMusterBean-analisy---error");
            sb.append(jobj.toString());
        } finally {
            // An exception stops parsing at the failing category, and the item is still returned
            // with the categories parsed before it.
            return item;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.action_xuanyao, flags);
        dest.writeParcelable(this.action_hudong, flags);
        dest.writeParcelable(this.action_daiji, flags);
        dest.writeParcelable(this.action_huanzhuang, flags);
    }

    protected ActionMusterBean(Parcel in) {
        // The four reads mirror the four writes in writeToParcel, in the same order. Reordering
        // either side would assign categories to the wrong fields.
        this.action_xuanyao = in.readParcelable(ActionCategoryBean.class.getClassLoader());
        this.action_hudong = in.readParcelable(ActionCategoryBean.class.getClassLoader());
        this.action_daiji = in.readParcelable(ActionCategoryBean.class.getClassLoader());
        this.action_huanzhuang = in.readParcelable(ActionCategoryBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ActionMusterBean> CREATOR = new Parcelable.Creator<ActionMusterBean>() {
        @Override
        public ActionMusterBean createFromParcel(Parcel source) {
            return new ActionMusterBean(source);
        }

        @Override
        public ActionMusterBean[] newArray(int size) {
            return new ActionMusterBean[size];
        }
    };
}
