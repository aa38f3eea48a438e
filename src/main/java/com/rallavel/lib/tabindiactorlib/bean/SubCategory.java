package com.rallavel.lib.tabindiactorlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A sub category of a {@link TitleCategoryBean}: its title and the rank it lists. */
public class SubCategory implements Parcelable {

    public String name;
    public String rank_name;

    public SubCategory() {
    }

    protected SubCategory(Parcel in) {
        name = in.readString();
        rank_name = in.readString();
    }

    /** The sub category of a JSON object; null for a null object. */
    public static SubCategory fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        SubCategory sub = new SubCategory();
        sub.name = json.optString("name");
        sub.rank_name = json.optString("rank_name");
        return sub;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(rank_name);
    }

    public static final Creator<SubCategory> CREATOR = new Creator<SubCategory>() {
        @Override
        public SubCategory createFromParcel(Parcel in) {
            return new SubCategory(in);
        }

        @Override
        public SubCategory[] newArray(int size) {
            return new SubCategory[size];
        }
    };
}
