/*
 * Pairs two resource entries read from the JSON keys "M" and "F", each parsed by
 * ActionCateGenderBean.analysis, and passes them on as a Parcelable. Either field is null when its
 * key is absent, and writeParcelable records that null so it survives the round trip.
 */
package com.bralefen.virtualpreload.preloadbean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ActionCategoryBean implements Parcelable {

    public ActionCateGenderBean M;
    public ActionCateGenderBean F;


    public ActionCategoryBean() {

    }

    public static ActionCategoryBean analysis(JSONObject jobj) {
        if (jobj == null) {
            return null;
        }
        ActionCategoryBean item = null;
        try {
            item = new ActionCategoryBean();

            item.M = ActionCateGenderBean.analysis(jobj.optJSONObject("M"));
            item.F = ActionCateGenderBean.analysis(jobj.optJSONObject("F"));

        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("ActionCategoryBean-analisy---error");
            sb.append(jobj.toString());
        } finally {
            // Any exception during parsing is swallowed here, and the item is returned with
            // whichever fields were already set.
            return item;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.M, flags);
        dest.writeParcelable(this.F, flags);
    }

    protected ActionCategoryBean(Parcel in) {
        // Reads must follow the write order in writeToParcel, M before F. The nested class loader
        // lets the Parcel build ActionCateGenderBean instances.
        this.M = in.readParcelable(ActionCateGenderBean.class.getClassLoader());
        this.F = in.readParcelable(ActionCateGenderBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ActionCategoryBean> CREATOR = new Parcelable.Creator<ActionCategoryBean>() {
        @Override
        public ActionCategoryBean createFromParcel(Parcel source) {
            return new ActionCategoryBean(source);
        }

        @Override
        public ActionCategoryBean[] newArray(int size) {
            return new ActionCategoryBean[size];
        }
    };
}
