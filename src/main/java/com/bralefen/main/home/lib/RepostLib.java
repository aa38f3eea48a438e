/*
 * Parcelable repost summary holding a repost count and an optional reposting user.
 */
package com.bralefen.main.home.lib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RepostLib implements Parcelable {
    public int times;
    public FollowUser user;

    public RepostLib() {
    	
    }

    public RepostLib(JSONObject json) {
        if (json != null) {
            this.times = json.optInt("times");
            JSONObject jobjUser = json.optJSONObject("user");
            // A missing or empty user object, such as {}, leaves user null instead of creating a
            // blank FollowUser.
            if (jobjUser != null && jobjUser.length() > 0) {
                this.user = new FollowUser(jobjUser);
            }
        }
    }

    public RepostLib(Parcel in) {
        // Read order, times then user, must match writeToParcel; a null user round-trips as null.
        times = in.readInt();
        user = in.readParcelable(FollowUser.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(times);
        dest.writeParcelable(user, flags);
    }

    public static final Parcelable.Creator<RepostLib> CREATOR = new RepostLibCreator();
}
