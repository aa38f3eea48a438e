package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Base of every push message. PushBean copies the envelope (type, trace id, text, time, channel,
 * sender and receiver) into it and then calls {@link #parse}, where a subclass reads its own
 * fields. Messages loaded back from the database rebuild their objects in {@link #convert}.
 * Subclasses call super(in) and super.writeToParcel before their own fields.
 */
public class BasePushMessage implements Parcelable {

    /** Row id of the stored message (the database's auto-increment key). */
    public int _id;
    public int mType;
    public String mTraceid;
    public String mText;
    public String mTitle;
    public long mTime;
    public String selfId;
    public String receiverId;
    public String sendUserId;
    public int push_channel;
    public boolean silence;
    public String pushCastid;
    public String pushContent;
    /**
     * Notification of the message: its tag and id (one per sender, see PushMessageBean) and the
     * picture shown on its right.
     */
    public String tag;
    public int mnID;
    public String mRightPic;
    /**
     * Stored state of the message: 1 once read, 1 once deleted, and the batch it was pushed in.
     */
    public int read;

    public boolean isRead() {
        return read == 1;
    }
    public int del;
    public String batchid;

    public BasePushMessage() {
    }

    /**
     * Reads the message's own JSON; the base message has no fields of its own there.
     */
    public void parse(JSONObject json) {
    }

    /**
     * Rebuilds objects from the JSON text a stored message keeps; nothing to rebuild here.
     */
    public void convert() {
    }

    protected BasePushMessage(Parcel in) {
        this.mType = in.readInt();
        this.mTraceid = in.readString();
        this.mText = in.readString();
        this.mTitle = in.readString();
        this.mTime = in.readLong();
        this.selfId = in.readString();
        this.receiverId = in.readString();
        this.sendUserId = in.readString();
        this.push_channel = in.readInt();
        this.silence = in.readByte() != 0;
        this.pushCastid = in.readString();
        this.pushContent = in.readString();
        this.tag = in.readString();
        this.mnID = in.readInt();
        this.mRightPic = in.readString();
        this.read = in.readInt();
        this.del = in.readInt();
        this.batchid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mType);
        dest.writeString(this.mTraceid);
        dest.writeString(this.mText);
        dest.writeString(this.mTitle);
        dest.writeLong(this.mTime);
        dest.writeString(this.selfId);
        dest.writeString(this.receiverId);
        dest.writeString(this.sendUserId);
        dest.writeInt(this.push_channel);
        dest.writeByte(this.silence ? (byte) 1 : (byte) 0);
        dest.writeString(this.pushCastid);
        dest.writeString(this.pushContent);
        dest.writeString(this.tag);
        dest.writeInt(this.mnID);
        dest.writeString(this.mRightPic);
        dest.writeInt(this.read);
        dest.writeInt(this.del);
        dest.writeString(this.batchid);
    }

    @Override
    public String toString() {
        return "BasePushMessage{mType=" + mType + ", mTraceid='" + mTraceid + "', mTime=" + mTime + '}';
    }

    public static final Creator<BasePushMessage> CREATOR = new Creator<BasePushMessage>() {
        @Override
        public BasePushMessage createFromParcel(Parcel source) {
            return new BasePushMessage(source);
        }

        @Override
        public BasePushMessage[] newArray(int size) {
            return new BasePushMessage[size];
        }
    };
}
