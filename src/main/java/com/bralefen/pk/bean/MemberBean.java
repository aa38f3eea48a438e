package com.bralefen.pk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;

/**
 * A member of a link or multi-PK room: the anchor (uid, user), the live it streams (live_id), its
 * seat position, its stream names (sn, sn_h265, relay) and its link setting (mode and audio/video
 * flags). Parsed by name through JSONUtils; ProomUser extends it for party rooms.
 */
public class MemberBean implements Parcelable {

    /** Link mode in which a member shows no video. */
    public static final String MODE_AUDIO = "audio";
    /** av_flags bit: the member's audio is open. */
    public static final int AUDIO_OPEN = 1;
    /** av_flags bit: the member's video is open. */
    public static final int VIDEO_OPEN = 4;

    public String uid;
    public String live_id;
    public int pos;
    public String sn;
    public String sn_h265;
    public Relay relay;
    public AuchorBean user;
    public int featureLevel;
    public Setting setting;
    /** The room has forbidden this member's video (link setting). */
    public boolean video_forbid;
    /** The member's stream on the CDN, for seats that pull it (party-room seats). */
    public CdnStream cdn_stream;

    /** Where a member's CDN stream is pulled from, and its encoding. */
    public static class CdnStream {
        public String pull_url;
        public String encode;
    }

    public MemberBean() {
    }

    /** Whether a link mode is the audio-only mode. */
    public static boolean isAudioMode(String mode) {
        return TextUtils.equals(MODE_AUDIO, mode);
    }

    public int getFeatureLevel() {
        return featureLevel;
    }

    public boolean isOpenAudio() {
        return setting != null && (setting.av_flags & AUDIO_OPEN) == AUDIO_OPEN;
    }

    public boolean isOpenVideo() {
        return setting != null && (setting.av_flags & VIDEO_OPEN) == VIDEO_OPEN;
    }

    /** Two members are the same when their uids are equal and not empty. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MemberBean)) return false;
        MemberBean other = (MemberBean) o;
        return !TextUtils.isEmpty(uid) && TextUtils.equals(uid, other.uid);
    }

    @Override
    public int hashCode() {
        return uid != null ? uid.hashCode() : 0;
    }

    /** The member's link setting: mode ("audio", "video", "ar"), flags and the mode's options. */
    public static class Setting implements Parcelable {
        public String mode;
        public int av_flags;
        public ModeSetting mode_setting;
        /** The member's stream size and rates in a link room (not parcelled). */
        public com.bralefen.live.layout.bean.FpsInfo stream_setting;

        public Setting() {
        }

        protected Setting(Parcel in) {
            mode = in.readString();
            av_flags = in.readInt();
            mode_setting = in.readParcelable(ModeSetting.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mode);
            dest.writeInt(av_flags);
            dest.writeParcelable(mode_setting, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Setting> CREATOR = new Creator<Setting>() {
            @Override
            public Setting createFromParcel(Parcel in) {
                return new Setting(in);
            }

            @Override
            public Setting[] newArray(int size) {
                return new Setting[size];
            }
        };
    }

    /** Options of the link mode; for "ar" the virtual role. */
    public static class ModeSetting implements Parcelable {
        public ArSetting ar;

        public ModeSetting() {
        }

        protected ModeSetting(Parcel in) {
            ar = in.readParcelable(ArSetting.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(ar, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ModeSetting> CREATOR = new Creator<ModeSetting>() {
            @Override
            public ModeSetting createFromParcel(Parcel in) {
                return new ModeSetting(in);
            }

            @Override
            public ModeSetting[] newArray(int size) {
                return new ModeSetting[size];
            }
        };
    }

    /** The virtual role of an "ar" link. */
    public static class ArSetting implements Parcelable {
        public long role_id;

        public ArSetting() {
        }

        protected ArSetting(Parcel in) {
            role_id = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(role_id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ArSetting> CREATOR = new Creator<ArSetting>() {
            @Override
            public ArSetting createFromParcel(Parcel in) {
                return new ArSetting(in);
            }

            @Override
            public ArSetting[] newArray(int size) {
                return new ArSetting[size];
            }
        };
    }

    protected MemberBean(Parcel in) {
        uid = in.readString();
        live_id = in.readString();
        pos = in.readInt();
        sn = in.readString();
        sn_h265 = in.readString();
        relay = in.readParcelable(Relay.class.getClassLoader());
        user = in.readParcelable(AuchorBean.class.getClassLoader());
        featureLevel = in.readInt();
        setting = in.readParcelable(Setting.class.getClassLoader());
        video_forbid = in.readByte() != 0;
        if (in.readByte() != 0) {
            cdn_stream = new CdnStream();
            cdn_stream.pull_url = in.readString();
            cdn_stream.encode = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(live_id);
        dest.writeInt(pos);
        dest.writeString(sn);
        dest.writeString(sn_h265);
        dest.writeParcelable(relay, flags);
        dest.writeParcelable(user, flags);
        dest.writeInt(featureLevel);
        dest.writeParcelable(setting, flags);
        dest.writeByte((byte) (video_forbid ? 1 : 0));
        dest.writeByte((byte) (cdn_stream != null ? 1 : 0));
        if (cdn_stream != null) {
            dest.writeString(cdn_stream.pull_url);
            dest.writeString(cdn_stream.encode);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MemberBean> CREATOR = new Creator<MemberBean>() {
        @Override
        public MemberBean createFromParcel(Parcel in) {
            return new MemberBean(in);
        }

        @Override
        public MemberBean[] newArray(int size) {
            return new MemberBean[size];
        }
    };
}
