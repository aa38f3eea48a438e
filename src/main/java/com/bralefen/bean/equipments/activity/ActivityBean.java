package com.bralefen.bean.equipments.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The equipment slots a user wears (EquipmentsBean.activity); each slot is set when the user wears it.
 * The _voice slots are used in voice rooms (ProomStateGetter.isVoiceRoom), the others elsewhere.
 */
public class ActivityBean implements Parcelable {

    public ActivityItemBean approach;
    public ActivityItemBean approach_voice;
    public ActivityItemBean mounts;
    public ActivityItemBean mounts_voice;
    public ActivityItemBean minicard;
    public ActivityItemBean minicard_voice;
    public ActivityItemBean border;
    public ActivityItemBean border_voice;
    public ActivityItemBean medal_voice;
    public ActivityItemBean chatbg;
    public ActivityItemBean chatbg_voice;
    public ActivityItemBean chatbg_im;
    public LinkVoice link_voice;
    public TitleCardBean title;
    public TitleCardBean title_voice;

    public ActivityBean() {
    }

    protected ActivityBean(Parcel in) {
        this.approach = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.approach_voice = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.mounts = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.mounts_voice = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.minicard = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.minicard_voice = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.border = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.border_voice = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.medal_voice = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.chatbg = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.chatbg_voice = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.chatbg_im = in.readParcelable(ActivityItemBean.class.getClassLoader());
        this.link_voice = in.readParcelable(LinkVoice.class.getClassLoader());
        this.title = in.readParcelable(TitleCardBean.class.getClassLoader());
        this.title_voice = in.readParcelable(TitleCardBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.approach, flags);
        dest.writeParcelable(this.approach_voice, flags);
        dest.writeParcelable(this.mounts, flags);
        dest.writeParcelable(this.mounts_voice, flags);
        dest.writeParcelable(this.minicard, flags);
        dest.writeParcelable(this.minicard_voice, flags);
        dest.writeParcelable(this.border, flags);
        dest.writeParcelable(this.border_voice, flags);
        dest.writeParcelable(this.medal_voice, flags);
        dest.writeParcelable(this.chatbg, flags);
        dest.writeParcelable(this.chatbg_voice, flags);
        dest.writeParcelable(this.chatbg_im, flags);
        dest.writeParcelable(this.link_voice, flags);
        dest.writeParcelable(this.title, flags);
        dest.writeParcelable(this.title_voice, flags);
    }

    public static final Creator<ActivityBean> CREATOR = new Creator<ActivityBean>() {
        @Override
        public ActivityBean createFromParcel(Parcel source) {
            return new ActivityBean(source);
        }

        @Override
        public ActivityBean[] newArray(int size) {
            return new ActivityBean[size];
        }
    };

    /**
     * The link-mic effect slot of a voice room: an animation url.
     */
    public static class LinkVoice implements Parcelable {
        public String url_animation;

        public LinkVoice() {
        }

        protected LinkVoice(Parcel in) {
            this.url_animation = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url_animation);
        }

        public static final Creator<LinkVoice> CREATOR = new Creator<LinkVoice>() {
            @Override
            public LinkVoice createFromParcel(Parcel source) {
                return new LinkVoice(source);
            }

            @Override
            public LinkVoice[] newArray(int size) {
                return new LinkVoice[size];
            }
        };
    }
}
