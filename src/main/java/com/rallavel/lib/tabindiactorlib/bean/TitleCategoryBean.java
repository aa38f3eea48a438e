package com.rallavel.lib.tabindiactorlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of a tab row: its title (name), the rank it lists (rank_name), its type and its sub
 * categories, read from a category object of a categories answer.
 */
public class TitleCategoryBean implements Parcelable {

    public String name;
    public String rank_name;
    public String type;
    public List<SubCategory> sub;
    /** The path of the category's banner cards, if it has any. */
    public String card_name;

    public TitleCategoryBean() {
    }

    protected TitleCategoryBean(Parcel in) {
        name = in.readString();
        rank_name = in.readString();
        type = in.readString();
        sub = in.createTypedArrayList(SubCategory.CREATOR);
        card_name = in.readString();
    }

    /** Whether the category has sub categories. */
    /** Whether the category's list shows red packets: a switch of that name, off by default. */
    public boolean showRedPacket() {
        return com.bralefen.manager.PreferenceManager.getBoolean("showRedPacket", false);
    }

    public boolean hasSub() {
        return sub != null && !sub.isEmpty();
    }

    /** The category of a JSON object; null for a null object. A missing "sub" gives a null list. */
    public static TitleCategoryBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        TitleCategoryBean bean = new TitleCategoryBean();
        bean.name = json.optString("name");
        bean.rank_name = json.optString("rank_name");
        bean.type = json.optString("type");
        bean.card_name = json.optString("card_name");
        JSONArray subs = json.optJSONArray("sub");
        if (subs != null) {
            bean.sub = new ArrayList<>();
            for (int i = 0; i < subs.length(); i++) {
                SubCategory subCategory = SubCategory.fromJSON(subs.optJSONObject(i));
                if (subCategory != null) {
                    bean.sub.add(subCategory);
                }
            }
        }
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(rank_name);
        dest.writeString(type);
        dest.writeTypedList(sub);
        dest.writeString(card_name);
    }

    public static final Creator<TitleCategoryBean> CREATOR = new Creator<TitleCategoryBean>() {
        @Override
        public TitleCategoryBean createFromParcel(Parcel in) {
            return new TitleCategoryBean(in);
        }

        @Override
        public TitleCategoryBean[] newArray(int size) {
            return new TitleCategoryBean[size];
        }
    };
}
