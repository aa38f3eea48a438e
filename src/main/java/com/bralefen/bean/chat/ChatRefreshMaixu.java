/*
 * Carries a single uid. parseExtends reads "uid" when json is not null and always returns true.
 * The parcel carries BaseChat's fields followed by uid.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatRefreshMaixu extends BaseChat {

    public String uid;

    public ChatRefreshMaixu() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after BaseChat's fields, matching the order in the Parcel constructor.
        dest.writeString(this.uid);
    }

    protected ChatRefreshMaixu(Parcel in) {
        super(in);
        this.uid = in.readString();
    }

    public static final Parcelable.Creator<ChatRefreshMaixu> CREATOR = new Parcelable.Creator<ChatRefreshMaixu>() {
        @Override
        public ChatRefreshMaixu createFromParcel(Parcel source) {
            return new ChatRefreshMaixu(source);
        }

        @Override
        public ChatRefreshMaixu[] newArray(int size) {
            return new ChatRefreshMaixu[size];
        }
    };

    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        if (json != null) {
            try {
                // A missing key gives "". With null json, uid keeps its current value, which is
                // null on a fresh instance.
                uid = json.optString("uid");
            } catch ( Exception e) {
                e.getLocalizedMessage();
            }
        }
        return true;
    }
}
