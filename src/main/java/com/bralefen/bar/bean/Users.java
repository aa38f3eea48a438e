/*
 * Parcelable model of a list response: Users holds a list of Res entries plus an int, callfreq.
 * Each Res acts as a tagged union in which type picks the payload that counts: 1 for an online
 * User, 2 for an offline User, 3 for a SecretShow and 4 for a Banner. Res.updateRes merges fresh
 * data into an existing entry in place and raises needNotify when the type changes; Res.equals
 * reads the same type switch to decide whether two entries match, and it clears needNotify as it
 * does so. User, LockInfo, StarInfo and HeartInfo each define equals over a chosen subset of their
 * fields, and every class parcels its fields in a fixed order that its Parcel constructor mirrors.
 */
package com.bralefen.bar.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Users extends BaseBean {

	/**
	 * Written with writeTypedList, so each element is flattened by Res.writeToParcel and a null
	 * list reads back as null.
	 */
	public List<Res> res;

    public int callfreq;

    @Override
    public String toString() {
        // Prints only res; callfreq and the base fields are left out.
        return "Users{" +
                "res=" + res +
                '}';
    }

    public Users() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, then res, then callfreq; Users(Parcel) reads super(in), res and
        // callfreq in the same order.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.res);
        dest.writeInt(this.callfreq);
    }

    protected Users(Parcel in) {
        super(in);
        this.res = in.createTypedArrayList(Res.CREATOR);
        this.callfreq = in.readInt();
    }

    /**
     * The framework finds this through the public static final field named CREATOR and uses it to
     * rebuild Users from a parcel.
     */
    public static final Creator<Users> CREATOR = new Creator<Users>() {
        @Override
        public Users[] newArray(int size) {
            return new Users[size];
        }

        @Override
        public Users createFromParcel(Parcel source) {
            return new Users(source);
        }
    };

    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the flattened data; every class in this file
        // returns the same.
        return 0;
    }

    /**
     * Voice clip data; every field, voice_duration included, is a String, so any numeric parsing
     * is left to the caller.
     */
    public static class VoiceInfo implements Parcelable {

        public String voice_id;// 声音id
        public String voice;// 声音地址
        public String content; //声音文案
        public String voice_duration; // 声音长度
        public String title;//"我的声音"

        public VoiceInfo() {
        }

        /**
         * This writes voice, content, voice_duration, title and voice_id, in that order. The
         * constructor reads the same five in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.voice);
            dest.writeString(this.content);
            dest.writeString(this.voice_duration);
            dest.writeString(this.title);
            dest.writeString(this.voice_id);
        }

        protected VoiceInfo(Parcel in) {
            this.voice = in.readString();
            this.content = in.readString();
            this.voice_duration = in.readString();
            this.title = in.readString();
            this.voice_id = in.readString();
        }

        public static final Creator<VoiceInfo> CREATOR = new Creator<VoiceInfo>() {
            @Override
            public VoiceInfo[] newArray(int size) {
                return new VoiceInfo[size];
            }

            @Override
            public VoiceInfo createFromParcel(Parcel source) {
                return new VoiceInfo(source);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Has the same voice fields as VoiceInfo plus the publishing user's uid and a follow flag; the
     * two classes share no base type and are parcelled independently.
     */
    public static class JJInfo implements Parcelable {

        public String uid;// 发布音频的用户id
        public String voice_id;// 声音id
        public String voice;// 声音地址
        public String content; //声音文案
        public String voice_duration; // 声音长度
        public String title;//"我的声音"
        public boolean followed; //"关注状态"true为已关注false为未关注

        public JJInfo() {
        }

        /**
         * The write order is uid, voice, content, voice_duration, title, then followed as a byte,
         * then voice_id.
         * JJInfo(Parcel) mirrors this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.voice);
            dest.writeString(this.content);
            dest.writeString(this.voice_duration);
            dest.writeString(this.title);
            dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
            dest.writeString(this.voice_id);
        }

        protected JJInfo(Parcel in) {
            this.uid = in.readString();
            this.voice = in.readString();
            this.content = in.readString();
            this.voice_duration = in.readString();
            this.title = in.readString();
            this.followed = in.readByte() != 0;
            this.voice_id = in.readString();
        }

        public static final Creator<JJInfo> CREATOR = new Creator<JJInfo>() {
            @Override
            public JJInfo[] newArray(int size) {
                return new JJInfo[size];
            }

            @Override
            public JJInfo createFromParcel(Parcel source) {
                return new JJInfo(source);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Carried by Res when type is 4; Res.equals tells banners apart by id alone.
     */
    public static class Banner implements Parcelable {
        public String id;
        public String img;
        public String buttonText;
        public String url;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Strings go in declaration order id, img, buttonText, url, and Banner(Parcel) reads
            // the same order.
            dest.writeString(this.id);
            dest.writeString(this.img);
            dest.writeString(this.buttonText);
            dest.writeString(this.url);
        }

        public Banner() {
        }

        protected Banner(Parcel in) {
            this.id = in.readString();
            this.img = in.readString();
            this.buttonText = in.readString();
            this.url = in.readString();
        }

        public static final Creator<Banner> CREATOR = new Creator<Banner>() {
            @Override
            public Banner[] newArray(int size) {
                return new Banner[size];
            }

            @Override
            public Banner createFromParcel(Parcel source) {
                return new Banner(source);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Question card carried by Res when type is 3; Res.equals matches cards by id alone.
     */
    public static class SecretShow implements Parcelable {
        public String id;
        public String question;
        public String note;
        public List<String> answer;
        public String create;

        /**
         * Local state: writeToParcel leaves it out, so a copy rebuilt from a parcel has it null,
         * while toString still prints it.
         */
        public String selectAnswer;


        public SecretShow() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.question);
            dest.writeString(this.note);
            // writeStringList pairs with createStringArrayList: a null list reads back as null and
            // an empty list as empty.
            dest.writeStringList(this.answer);
            dest.writeString(this.create);
        }

        protected SecretShow(Parcel in) {
            this.id = in.readString();
            this.question = in.readString();
            this.note = in.readString();
            this.answer = in.createStringArrayList();
            this.create = in.readString();
        }

        public static final Creator<SecretShow> CREATOR = new Creator<SecretShow>() {
            @Override
            public SecretShow[] newArray(int size) {
                return new SecretShow[size];
            }

            @Override
            public SecretShow createFromParcel(Parcel source) {
                return new SecretShow(source);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "SecretShow{" +
                    "id='" + id + '\'' +
                    ", question='" + question + '\'' +
                    ", note='" + note + '\'' +
                    ", answer=" + answer +
                    ", create='" + create + '\'' +
                    ", selectAnswer='" + selectAnswer + '\'' +
                    '}';
        }
    }

    /**
     * Unlock state of a user; both UserInfo.User and Users.User carry one, and Users.User compares
     * it inside its own equals.
     */
    public static class LockInfo implements Parcelable {

        //是否解锁
        public boolean is_unlock;

        //是否关注
        public boolean unlock_followed;

        public String unlock_nickname;

        public String city;

        //是否关注
        public boolean followed;

        public String unlock_city;

        //头像
        public String unlock_avatar;

        public boolean unlock_card;

        public LockInfo() {
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LockInfo lockInfo = (LockInfo) o;

            // Only is_unlock and unlock_nickname count, so two objects that differ just in city,
            // avatar, the follow flags or unlock_card compare equal; TextUtils.equals treats two
            // null nicknames as a match.
            return is_unlock == lockInfo.is_unlock && TextUtils.equals(unlock_nickname, lockInfo.unlock_nickname);

        }


        /**
         * The write order is is_unlock, unlock_followed, unlock_nickname, city, followed,
         * unlock_city, unlock_avatar, unlock_card. LockInfo(Parcel) reads the same sequence.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.is_unlock ? (byte) 1 : (byte) 0);
            dest.writeByte(this.unlock_followed ? (byte) 1 : (byte) 0);
            dest.writeString(this.unlock_nickname);
            dest.writeString(this.city);
            dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
            dest.writeString(this.unlock_city);
            dest.writeString(this.unlock_avatar);
            dest.writeByte(this.unlock_card ? (byte) 1 : (byte) 0);
        }

        protected LockInfo(Parcel in) {
            this.is_unlock = in.readByte() != 0;
            this.unlock_followed = in.readByte() != 0;
            this.unlock_nickname = in.readString();
            this.city = in.readString();
            this.followed = in.readByte() != 0;
            this.unlock_city = in.readString();
            this.unlock_avatar = in.readString();
            this.unlock_card = in.readByte() != 0;
        }

        public static final Creator<LockInfo> CREATOR = new Creator<LockInfo>() {
            @Override
            public LockInfo[] newArray(int size) {
                return new LockInfo[size];
            }

            @Override
            public LockInfo createFromParcel(Parcel source) {
                return new LockInfo(source);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class StarInfo implements Parcelable {
        public boolean is_star;
        public float remain_time;


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // is_star goes as one byte, then remain_time as a float, matching StarInfo(Parcel).
            dest.writeByte(this.is_star ? (byte) 1 : (byte) 0);
            dest.writeFloat(this.remain_time);
        }

        public StarInfo() {
        }

        protected StarInfo(Parcel in) {
            this.is_star = in.readByte() != 0;
            this.remain_time = in.readFloat();
        }

        public static final Creator<StarInfo> CREATOR = new Creator<StarInfo>() {
            @Override
            public StarInfo[] newArray(int size) {
                return new StarInfo[size];
            }

            @Override
            public StarInfo createFromParcel(Parcel source) {
                return new StarInfo(source);
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StarInfo starInfo = (StarInfo) o;

            // Float.compare differs from ==: two NaN values match, while 0.0f and -0.0f do not, so
            // remain_time 0.0f against -0.0f gives false.
            return is_star == starInfo.is_star && Float.compare(starInfo.remain_time, remain_time) == 0;

        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class HeartInfo implements Parcelable {
        public String heart_number;
        public boolean is_hearted;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // heart_number as a string, then is_hearted as a byte, matching HeartInfo(Parcel).
            dest.writeString(this.heart_number);
            dest.writeByte(this.is_hearted ? (byte) 1 : (byte) 0);
        }

        public HeartInfo() {
        }

        protected HeartInfo(Parcel in) {
            this.heart_number = in.readString();
            this.is_hearted = in.readByte() != 0;
        }

        public static final Creator<HeartInfo> CREATOR = new Creator<HeartInfo>() {
            @Override
            public HeartInfo[] newArray(int size) {
                return new HeartInfo[size];
            }

            @Override
            public HeartInfo createFromParcel(Parcel source) {
                return new HeartInfo(source);
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HeartInfo heartInfo = (HeartInfo) o;

            // heart_number is compared as text, so "10" and "010" differ, while two null values
            // match.
            return is_hearted == heartInfo.is_hearted && TextUtils.equals(heart_number, heartInfo.heart_number);

        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * One entry of the list. type selects the live payload: 1 means onLineInfo, 2 means
     * offLineInfo, 3 means secretInfo and 4 means bannerInfo, as getUser and equals read it.
     */
    public static class Res implements Parcelable {

        /**
         * Raised by updateRes when the entry's type changes and cleared by equals; it is not
         * parcelled, so a rebuilt entry starts with false.
         */
        public boolean needNotify = false;

        public int type;

        public User onLineInfo;

        public User offLineInfo;
        public VoiceInfo voiceInfo;
        public JJInfo JJInfo;
        public SecretShow secretInfo;
        public Banner bannerInfo;

        public boolean markAsLeftOutOfRange;

        public Res() {
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order is type, onLineInfo, offLineInfo, secretInfo, bannerInfo. Res(Parcel)
         * reads in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeParcelable(this.onLineInfo, flags);
            dest.writeParcelable(this.offLineInfo, flags);
            dest.writeParcelable(this.secretInfo, flags);
            dest.writeParcelable(this.bannerInfo, flags);
        }

        protected Res(Parcel in) {
            this.type = in.readInt();
            this.onLineInfo = in.readParcelable(User.class.getClassLoader());
            this.offLineInfo = in.readParcelable(User.class.getClassLoader());
            this.secretInfo = in.readParcelable(SecretShow.class.getClassLoader());
            this.bannerInfo = in.readParcelable(Banner.class.getClassLoader());
        }

        /**
         * Returns the user that matches type, so callers need not switch on type; for 3, 4 or any
         * other value it returns null.
         */
        public User getUser() {
            if (this.type == 1) {
                return onLineInfo;
            } else if (this.type == 2) {
                return offLineInfo;
            } else {
                return null;
            }
        }


        /**
         * Merges newRes into this entry in place, so the existing object, and any reference to it,
         * stays valid. A null argument is ignored despite the annotation.
         */
        public void updateRes(@NotNull Res newRes) {
            if (newRes == null) return;

            // Only a type change raises needNotify; new user data under the same type leaves the
            // flag as it was.
            if (newRes.type != type) {
                type = newRes.type;
                needNotify = true;
            }
            // Switches on the already updated type. Example: this.type 2, newRes.type 1 sets type
            // to 1 and needNotify to true, drops offLineInfo, creates onLineInfo and fills it from
            // newRes.onLineInfo. For type 3, 4 or other values no case matches, and secretInfo and
            // bannerInfo stay untouched.
            switch (type) {
                case 1:
                    offLineInfo = null;
                    if (onLineInfo == null) onLineInfo = new User();
                    // If newRes holds no user for this type, updateUserList returns at once and
                    // the empty User created above stays in place.
                    onLineInfo.updateUserList(newRes.getUser());
                    break;
                case 2:
                    onLineInfo = null;
                    if (offLineInfo == null) offLineInfo = new User();
                    offLineInfo.updateUserList(newRes.getUser());
                    break;
            }
        }


        @Override
        public boolean equals(Object o) {
            // Entries match by identity rather than full content: users through User.equals,
            // secrets and banners by id.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Res res = (Res) o;
            // Side effect: every equals call against another Res clears this entry's needNotify
            // before the outcome is known, even when the result is false.
            needNotify = false;

            // Entries of different types never match, so in each check below both sides already
            // share one type.
            if (res.type != this.type) return false;
            if ((res.type == 1 || res.type == 2) && (type == 1 || type == 2)) {
                // Delegates to Users.User.equals, which ignores suid and barid, so two users with
                // the same displayed data count as equal.
                return (res.getUser().equals(this.getUser()));
            }

            if (res.type == 3 && this.type == 3) {
                return TextUtils.equals(res.secretInfo.id, this.secretInfo.id);
            }
            if (res.type == 4 && this.type == 4) {
                return TextUtils.equals(res.bannerInfo.id, this.bannerInfo.id);

            }
            // For any other type, Object.equals is an identity check that already failed at the
            // top, so this returns false.
            return super.equals(o);
        }

        public static final Creator<Res> CREATOR = new Creator<Res>() {
            @Override
            public Res[] newArray(int size) {
                return new Res[size];
            }

            @Override
            public Res createFromParcel(Parcel source) {
                return new Res(source);
            }
        };


    }

    /**
     * Per-entry user data for Users; a separate class from UserInfo.User despite the shared simple
     * name.
     */
    public static class User implements Parcelable {

        public String suid;// 用户uid
        public String barid;// 酒吧ID
        public int voice_status;
        public List<String> tags;// 个性标签

        public int wine_rate;//酒局数
        public String gender;//性别
        public String avatar; //头像
        public String topic;//话题
        public int total_secret; //"秘密数量"
        public String virtual;//isvirtual

        public HeartInfo heart_info;
        public StarInfo star_info;
        public LockInfo lock_info;
        public String quit_str;


        public boolean is_hearted;


        //视频通话
        public int open_video;

        public String voice; //语音地址
        public String voice_md5;
        public String voice_duration;//语音时长

        @Override
        public String toString() {
            return "User{" +
                    "suid='" + suid + '\'' +
                    ", barid='" + barid + '\'' +
                    ", wine_rate=" + wine_rate +
                    ", gender='" + gender + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", topic='" + topic + '\'' +
                    ", total_secret=" + total_secret +
                    ", virtual='" + virtual + '\'' +
                    ", open_video=" + open_video +
                    '}';
        }

        public boolean isShowCamera() {
            // Only the exact value 1 shows the camera; 0, 2 or any other value gives false.
            return open_video == 1;
        }

        public String getGenderStr() {
            // The same mapping as UserInfo.User: "m" gives 他, "f" gives 她, and anything else or
            // null gives Ta, case-insensitively.
            if ("m".equalsIgnoreCase(gender)) {
                return "他";
            } else if ("f".equalsIgnoreCase(gender)) {
                return "她";
            } else {
                return "Ta";
            }
        }

        public User() {
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            User user = (User) o;

            // Compares display fields only: suid, barid, tags, voice and quit_str are not checked,
            // so a change limited to them still compares equal. Nested infos are compared through
            // Utils.objectEquals, and strings through null-safe TextUtils.equals.
            return wine_rate == user.wine_rate && total_secret == user.total_secret && open_video == user.open_video && is_hearted == user.is_hearted && TextUtils.equals(gender, user.gender) && TextUtils.equals(avatar, user.avatar) && TextUtils.equals(topic, user.topic) &&
                    TextUtils.equals(virtual, user.virtual) && Utils.objectEquals(heart_info, user.heart_info) && Utils.objectEquals(star_info, user.star_info) && Utils.objectEquals(lock_info, user.lock_info) && voice_status == user.voice_status && TextUtils.equals(voice_md5, user.voice_md5) && TextUtils.equals(voice_duration, user.voice_duration);
        }

        /**
         * Copies all 19 fields by assignment, so tags and the three nested info objects become
         * shared with newUser rather than duplicated, and a later change to newUser.tags shows up
         * here too. A null newUser leaves this object unchanged.
         */
        public void updateUserList(@NotNull User newUser) {
            if (newUser == null) return;
            this.barid = newUser.barid;
            this.suid = newUser.suid;
            this.avatar = newUser.avatar;

            this.voice = newUser.voice;
            this.voice_duration = newUser.voice_duration;
            this.voice_md5 = newUser.voice_md5;
            this.gender = newUser.gender;
            this.voice_status = newUser.voice_status;
            this.star_info = newUser.star_info;
            this.heart_info = newUser.heart_info;
            this.lock_info = newUser.lock_info;
            this.tags = newUser.tags;
            this.wine_rate = newUser.wine_rate;
            this.virtual = newUser.virtual;
            this.topic = newUser.topic;
            this.open_video = newUser.open_video;
            this.is_hearted = newUser.is_hearted;
            this.total_secret = newUser.total_secret;
            this.quit_str = newUser.quit_str;
        }

        /**
         * The write order is suid, barid, voice_status, wine_rate, gender, avatar, topic,
         * total_secret, virtual, open_video, the three nested infos, the voice fields, then
         * is_hearted, tags and quit_str.
         * User(Parcel) follows the same sequence.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(this.suid);
            dest.writeString(this.barid);
            dest.writeInt(this.voice_status);
            dest.writeInt(this.wine_rate);
            dest.writeString(this.gender);
            dest.writeString(this.avatar);
            dest.writeString(this.topic);
            dest.writeInt(this.total_secret);
            dest.writeString(this.virtual);
            dest.writeInt(this.open_video);
            dest.writeParcelable(this.heart_info, flags);
            dest.writeParcelable(this.star_info, flags);
            dest.writeParcelable(this.lock_info, flags);
            dest.writeString(this.voice);
            dest.writeString(this.voice_md5);
            dest.writeString(this.voice_duration);
            // is_hearted goes after the voice strings, not next to heart_info; User(Parcel) reads
            // it at that same spot.
            dest.writeByte(this.is_hearted ? (byte) 1 : (byte) 0);
            // A null tags list round-trips as null.
            dest.writeStringList(this.tags);
            dest.writeString(this.quit_str);
        }

        protected User(Parcel in) {
            this.suid = in.readString();
            this.barid = in.readString();
            this.voice_status = in.readInt();
            this.wine_rate = in.readInt();
            this.gender = in.readString();
            this.avatar = in.readString();
            this.topic = in.readString();
            this.total_secret = in.readInt();
            this.virtual = in.readString();
            this.open_video = in.readInt();
            this.heart_info = in.readParcelable(HeartInfo.class.getClassLoader());
            this.star_info = in.readParcelable(StarInfo.class.getClassLoader());
            this.lock_info = in.readParcelable(LockInfo.class.getClassLoader());
            this.voice = in.readString();
            this.voice_md5 = in.readString();
            this.voice_duration = in.readString();
            this.is_hearted = in.readByte() != 0;
            this.tags = in.createStringArrayList();
            this.quit_str = in.readString();
        }

        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User[] newArray(int size) {
                return new User[size];
            }

            @Override
            public User createFromParcel(Parcel source) {
                // Delegates to the protected Parcel constructor, which reads fields in the order
                // writeToParcel wrote them.
                return new User(source);
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

    }


}
