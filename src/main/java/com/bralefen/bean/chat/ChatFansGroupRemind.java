/*
 * Fan-group reminder bean that is filled from the extends object and can be written to and read
 * from a Parcel.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatFansGroupRemind extends BaseChat {

    public String anchor;
    public String uid;
    public String name;
    public String headimg;
    public String text;
    public int day;
    public int bean;
    /**
     * This field hides BaseChat's type. Through a BaseChat reference the chat type stays visible,
     * while this field holds the "type" from extends.
     */
    public int type;

    @Override
    public boolean parseExtends(int type, JSONObject jsonObject){
        anchor = jsonObject.optString("anchor");
        uid = jsonObject.optString("uid");
        name = jsonObject.optString("name");
        headimg = jsonObject.optString("headimg");
        text = jsonObject.optString("text");
        day = jsonObject.optInt("day");
        this.type = jsonObject.optInt("type");
        bean = jsonObject.optInt("bean");
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: superclass data, then anchor, uid,
        // name, headimg, text.
        super.writeToParcel(dest, flags);
        dest.writeString(this.anchor);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.headimg);
        dest.writeString(this.text);
    }

    public ChatFansGroupRemind() {
    }

    protected ChatFansGroupRemind(Parcel in) {
        super(in);
        this.anchor = in.readString();
        this.uid = in.readString();
        this.name = in.readString();
        this.headimg = in.readString();
        this.text = in.readString();
    }

    public static final Parcelable.Creator<ChatFansGroupRemind> CREATOR = new Parcelable.Creator<ChatFansGroupRemind>() {
        @Override
        public ChatFansGroupRemind createFromParcel(Parcel source) {
            return new ChatFansGroupRemind(source);
        }

        @Override
        public ChatFansGroupRemind[] newArray(int size) {
            return new ChatFansGroupRemind[size];
        }
    };
}
