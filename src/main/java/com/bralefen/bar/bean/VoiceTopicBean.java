/*
 * Carries a voice topic's id, topic text and content as an xutils BaseBean that can be passed
 * between Android components as a Parcelable.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.BaseBean;

public class VoiceTopicBean extends BaseBean {

    public String id;
    public String topic;
    public String content;

    public VoiceTopicBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base bean's state is written first. The Parcel constructor calls super(in) before
        // its own reads, so both sides must keep the same order: base fields, then id, topic and
        // content.
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.topic);
        dest.writeString(this.content);
    }

    protected VoiceTopicBean(Parcel in) {
        super(in);
        this.id = in.readString();
        this.topic = in.readString();
        this.content = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel. newArray only allocates, so its slots
     * start as null.
     */
    public static final Parcelable.Creator<VoiceTopicBean> CREATOR = new Parcelable.Creator<VoiceTopicBean>() {
        @Override
        public VoiceTopicBean createFromParcel(Parcel source) {
            return new VoiceTopicBean(source);
        }

        @Override
        public VoiceTopicBean[] newArray(int size) {
            return new VoiceTopicBean[size];
        }
    };
}
