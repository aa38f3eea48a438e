package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push message for a date play event. parse reads the plain fields after the base data and then
 * treats the whole push object as the user's JSON: it copies the userid value into a uid key,
 * keeps that full text as userJson, decodes it as an AuchorBean and, when its uid is non-empty,
 * uses it as sendUserId. convert rebuilds user and re-reads the from field out of userJson, which
 * works because userJson is the full push text. The helper checks compare user_type against the
 * strings author and customer.
 */
public class PushDatePlayBean extends BasePushMessage {
    public String liveid;
    public String userJson;
    public AuchorBean user;
    public String content_txt;
    public String creatime;
    public String fromin;
    public boolean is_published;
    public String user_type;
    public String push_type;

    public boolean userTypeIsAuthor() {
        // TextUtils.equals treats two nulls as equal, so a null user_type matches neither type.
        return TextUtils.equals(user_type, "author");
    }

    public boolean userTypeIsCustomer() {
        return TextUtils.equals(user_type, "customer");
    }

    public static int getPushFrom(String name) {

        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        if (TextUtils.equals(name, "live")) {
            return 0;
        }
        if (TextUtils.equals(name, "video")) {
            return 0;
        }
        return 0;
    }

    @Override
    public void convert() {
        if (!TextUtils.isEmpty(userJson)) {
            user = JSONUtils.fromJson(AuchorBean.class, userJson);
            try {
                // userJson is the whole push object, so its from key holds the same value parse
                // stored in fromin.
                JSONObject jsonObject = new JSONObject(userJson);
                // A missing from key gives the empty string; a parse failure leaves fromin as it
                // was.
                fromin = jsonObject.optString("from");
            } catch (Exception e) {

            }
        }
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            sendUserId = user.uid;
        }
    }


    @Override
    public void parse(JSONObject mPushJson) {
        super.parse(mPushJson);
        liveid = mPushJson.optString("liveid");
        creatime = mPushJson.optString("creatime");
        fromin = mPushJson.optString("from");
        content_txt = mPushJson.optString("content_txt");
        is_published = mPushJson.optBoolean("is_published");
        user_type = mPushJson.optString("user_type");
        push_type = mPushJson.optString("push_type");
        try {
            // Changes the caller's JSON object: uid is set to the userid value, or to the empty
            // string when userid is missing, so AuchorBean decoding finds a uid.
            mPushJson.put("uid", mPushJson.optString("userid"));
            // Taken after the put so the stored text includes the added uid key.
            userJson = mPushJson.toString();
            if (!TextUtils.isEmpty(userJson)) {
                user = JSONUtils.fromJson(AuchorBean.class, userJson);
            }
            // An empty uid keeps the sendUserId already set by the envelope.
            if (user != null && !TextUtils.isEmpty(user.uid)) {
                sendUserId = user.uid;
            }
        } catch (JSONException e) {
            e.printStackTrace();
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
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.content_txt);
        dest.writeString(this.creatime);
        dest.writeString(this.fromin);
        // Booleans are sent as one byte, 1 for true, and read back as true for any nonzero byte.
        dest.writeByte(this.is_published ? (byte) 1 : (byte) 0);
        dest.writeString(this.user_type);
        dest.writeString(this.push_type);
    }

    public PushDatePlayBean() {
    }

    protected PushDatePlayBean(Parcel in) {
        super(in);
        this.liveid = in.readString();
        this.userJson = in.readString();
        this.user = in.readParcelable(AuchorBean.class.getClassLoader());
        this.content_txt = in.readString();
        this.creatime = in.readString();
        this.fromin = in.readString();
        this.is_published = in.readByte() != 0;
        this.user_type = in.readString();
        this.push_type = in.readString();
    }

    public static final Parcelable.Creator<PushDatePlayBean> CREATOR = new Parcelable.Creator<PushDatePlayBean>() {
        @Override
        public PushDatePlayBean createFromParcel(Parcel source) {
            return new PushDatePlayBean(source);
        }

        @Override
        public PushDatePlayBean[] newArray(int size) {
            return new PushDatePlayBean[size];
        }
    };
}
