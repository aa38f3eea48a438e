/*
 * Holds a knight club's name, level icon and icon color, filled from two JSON shapes or from a
 * Parcel. parseFromResponse reads the object at sync.knight, while parseFromChatJson reads the
 * three keys at the top level of the given string. Both return a bean in every case and leave its
 * fields null when parsing fails or the path is missing. isNtightValid tells a usable bean from
 * one without those values.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class KnightBean implements Parcelable {

    public String clubName;
    public String levelIcon;
    public String levelIconColor;

    public KnightBean() {
    }

    /**
     * A bean is valid only when it is non-null and both clubName and levelIcon are non-empty.
     * levelIconColor is not checked. optString gives an empty string for a missing key, so a
     * parsed bean without clubName fails here.
     */
    public static boolean isNtightValid(KnightBean knight) {
        if (knight == null || TextUtils.isEmpty(knight.clubName)
                || TextUtils.isEmpty(knight.levelIcon)) {
            return false;
        }
        return true;
    }

    /**
     * For input like {"sync":{"knight":{"clubName":"a","levelIcon":"b"}}}, the fields become a, b
     * and an empty color. If sync or knight is absent, every field stays null.
     */
    public static KnightBean parseFromResponse(String response) {
        KnightBean knightBean = new KnightBean();
        try {
            JSONObject object = new JSONObject(response);
            JSONObject object1 = object.optJSONObject("sync");
            if (object1 != null) {
                object1 = object1.optJSONObject("knight");
                if (object1 != null) {
                    knightBean.clubName = object1.optString("clubName");
                    knightBean.levelIcon = object1.optString("levelIcon");
                    knightBean.levelIconColor = object1.optString("levelIconColor");
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return knightBean;
    }

    /**
     * Expects the three keys directly in the given object, with no sync or knight nesting.
     */
    public static KnightBean parseFromChatJson(String author) {
        KnightBean knightBean = new KnightBean();
        try {
            JSONObject object = new JSONObject(author);
            knightBean.clubName = object.optString("clubName");
            knightBean.levelIcon = object.optString("levelIcon");
            knightBean.levelIconColor = object.optString("levelIconColor");
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return knightBean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them.
        dest.writeString(this.clubName);
        dest.writeString(this.levelIcon);
        dest.writeString(this.levelIconColor);
    }

    protected KnightBean(Parcel in) {
        this.clubName = in.readString();
        this.levelIcon = in.readString();
        this.levelIconColor = in.readString();
    }

    public static final Creator<KnightBean> CREATOR = new Creator<KnightBean>() {
        @Override
        public KnightBean createFromParcel(Parcel source) {
            return new KnightBean(source);
        }

        @Override
        public KnightBean[] newArray(int size) {
            return new KnightBean[size];
        }
    };
}
