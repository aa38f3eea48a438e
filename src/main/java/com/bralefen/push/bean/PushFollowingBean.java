/*
 * Carries a push that names two users, user and following, each sent as a nested JSON value. parse
 * keeps both values as text, deserializes each into an AuchorBean and sets sendUserId from the
 * user's uid. convert repeats the same derivation from the stored strings. The object crosses
 * components as a Parcelable whose write and read orders must match.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class PushFollowingBean extends BasePushMessage {

    /**
     * Not read by parse; only set directly or restored from a Parcel.
     */
    public String liveid;

    /**
     * Text of the user value, kept so convert can rebuild user later.
     */
    public String userJson;
    public AuchorBean user;

    public String followingJson;
    public AuchorBean following;

    public String creatime;

    public PushFollowingBean() {
    }

    @Override
    public void convert() {
        // Empty or missing text leaves user as it was.
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        }
        // sendUserId changes only when user has a non-empty uid; the following user never feeds
        // it.
        if (null != user && !TextUtils.isEmpty(user.uid)) {
            sendUserId = user.uid;
        }

        if (!TextUtils.isEmpty(followingJson)) {
            following = JSONUtils.fromJson(AuchorBean.class, followingJson);
        }
    }

    @Override
    public void parse(JSONObject obj) {
        super.parse(obj);
        creatime = obj.optString("creatime");


        // optString gives "" for a missing key, so the emptiness check below skips
        // deserialization.
        userJson = obj.optString("user");
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
        }
        if (null != user && !TextUtils.isEmpty(user.uid)) {
            sendUserId = user.uid;
        }

        // Same handling as user, but it does not touch sendUserId.
        followingJson = obj.optString("following");
        if (!TextUtils.isEmpty(followingJson)) {
            following = JSONUtils.fromJson(AuchorBean.class, followingJson);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.liveid);
        dest.writeString(this.userJson);
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.followingJson);
        dest.writeParcelable(this.following, 0);
        dest.writeString(this.creatime);
    }

    /**
     * Reads fields in the order writeToParcel wrote them, base fields first.
     */
    protected PushFollowingBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.followingJson = in.readString();
        this.following = in.readParcelable(AuchorBean.class.getClassLoader());
        this.creatime = in.readString();
    }

    public static final Parcelable.Creator<PushFollowingBean> CREATOR = new Parcelable.Creator<PushFollowingBean>() {
        @Override
        public PushFollowingBean createFromParcel(Parcel source) {
            return new PushFollowingBean(source);
        }

        @Override
        public PushFollowingBean[] newArray(int size) {
            return new PushFollowingBean[size];
        }
    };
}
