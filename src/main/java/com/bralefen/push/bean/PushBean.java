/*
 * Envelope for one received push that owns a BasePushMessage and feeds it the envelope's header
 * data. The caller sets mBasePushMessage and the header fields first; parse then copies type,
 * trace id, text, time, channel and user ids into the message, reads castid, content and silence
 * from the JSON, and finally calls the message's own parse. Because that subclass parse runs last,
 * it may replace sendUserId with an id found in the payload. Only the id, type, trace id, text,
 * time and the nested message travel through the Parcel.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.user.UserUtilsLite;
import com.lidroid.xutils.db.annotation.Transient;

import org.json.JSONObject;

public class PushBean implements Parcelable {
    public BasePushMessage mBasePushMessage;
    public int _id;
    public int mType;
    public String mTraceid;
    public String mText;
    public long mTime;
    public String mUserid;
    @Transient
    public long expire;
    @Transient
    public int push_channel;

    public void parse(JSONObject data) {
        // Without a message object there is nothing to fill, so the call returns without reading
        // the JSON.
        if (data == null || mBasePushMessage == null) {
            return;
        }
        mBasePushMessage.pushCastid = data.optString("castid");
        mBasePushMessage.pushContent = data.optString("content");
        mBasePushMessage.mType = mType;
        mBasePushMessage.mTraceid = mTraceid;
        mBasePushMessage.mText = mText;
        mBasePushMessage.mTime = mTime;
        mBasePushMessage.selfId = UserUtilsLite.getUserId();
        // Both receiver and sender start as mUserid; subclasses such as the comment and area
        // controller messages may later overwrite sendUserId.
        mBasePushMessage.receiverId = mBasePushMessage.sendUserId = mUserid;
        mBasePushMessage.push_channel = push_channel;
        // A missing silence key means the push is not silent.
        mBasePushMessage.silence = data.optBoolean("silence", false);
        // Must come after the header copies so the subclass sees those values and its own
        // assignments win.
        mBasePushMessage.parse(data);
    }

    @Override
    public String toString() {
        return "PushBean{" +
                "_id=" + _id +
                ", mType=" + mType +
                ", mTraceid='" + mTraceid + '\'' +
                ", mText='" + mText + '\'' +
                ", mTime=" + mTime +
                ", mBasePushMessage=" + mBasePushMessage +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeInt(this.mType);
        dest.writeString(this.mTraceid);
        dest.writeString(this.mText);
        dest.writeLong(this.mTime);
        // The nested message is written with its concrete class name, which is what lets
        // readParcelable rebuild the right subclass.
        dest.writeParcelable(this.mBasePushMessage, 0);
    }

    public PushBean() {
    }

    protected PushBean(Parcel in) {
        this._id = in.readInt();
        this.mType = in.readInt();
        this.mTraceid = in.readString();
        this.mText = in.readString();
        this.mTime = in.readLong();
        this.mBasePushMessage = in.readParcelable(BasePushMessage.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushBean> CREATOR = new Parcelable.Creator<PushBean>() {
        @Override
        public PushBean createFromParcel(Parcel source) {
            return new PushBean(source);
        }

        @Override
        public PushBean[] newArray(int size) {
            return new PushBean[size];
        }
    };
}
