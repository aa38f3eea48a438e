/*
 * Describes one sender in a heart list: identity, gender, a voice clip with its duration and
 * status, and nested lock, heart and star info. Its helpers derive a display name, pronoun and
 * voice state from these fields. index and voice_local_stop live only in memory and are not
 * parceled, so a copy rebuilt from a Parcel has index 0 and voice_local_stop false.
 */
package com.bralefen.bar.bean.heartstar;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BarHeartSenderItem implements Parcelable {

    public int index = 0;
    public boolean voice_local_stop = false;
    public String sender_suid;
    public String sender_gender;
    public String sender_virtual;
    public String sender_voice;
    public int sender_voice_duration;
    public int sender_voice_status; //3表示语音已被删除
    public BarLockInfo lock_info;
    public BarHeartInfo heart_info;
    public BarStarInfo star_info;

    /**
     * This is the only public constructor. Every other field keeps its default until set, so
     * lock_info, heart_info and star_info start as null.
     */
    public BarHeartSenderItem(int index) {
        this.index = index;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sender_suid);
        dest.writeString(this.sender_gender);
        dest.writeString(this.sender_virtual);
        dest.writeString(this.sender_voice);
        dest.writeInt(this.sender_voice_duration);
        dest.writeInt(this.sender_voice_status);
        // writeParcelable records the class before the data, so each nested object may be null and
        // reads back as null. The reads below use each class's own loader in the same lock, heart,
        // star order.
        dest.writeParcelable(this.lock_info, flags);
        dest.writeParcelable(this.heart_info, flags);
        dest.writeParcelable(this.star_info, flags);
    }

    protected BarHeartSenderItem(Parcel in) {
        this.sender_suid = in.readString();
        this.sender_gender = in.readString();
        this.sender_virtual = in.readString();
        this.sender_voice = in.readString();
        this.sender_voice_duration = in.readInt();
        this.sender_voice_status = in.readInt();
        this.lock_info = in.readParcelable(BarLockInfo.class.getClassLoader());
        this.heart_info = in.readParcelable(BarHeartInfo.class.getClassLoader());
        this.star_info = in.readParcelable(BarStarInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<BarHeartSenderItem> CREATOR = new Parcelable.Creator<BarHeartSenderItem>() {
        @Override
        public BarHeartSenderItem createFromParcel(Parcel source) {
            return new BarHeartSenderItem(source);
        }

        @Override
        public BarHeartSenderItem[] newArray(int size) {
            return new BarHeartSenderItem[size];
        }
    };

    /**
     * Matches the gender code case-insensitively: "m" or "M" gives 他, "f" or "F" gives 她, and null
     * or any other value gives Ta.
     */
    public String getGender(){
        if ("M".equalsIgnoreCase(sender_gender)){
            return "他";
        } else if ("F".equalsIgnoreCase(sender_gender)){
            return "她";
        } else {
            return "Ta";
        }
    }

    /**
     * Prefers the unlock nickname when lock info exists and the nickname is non-empty, and
     * otherwise falls back to the pronoun. For example, lock_info with an unlock_nickname of ""
     * and a gender of F yields 她.
     */
    public String getSenderNickName(){
        if (lock_info != null && !TextUtils.isEmpty(lock_info.unlock_nickname)){
            return lock_info.unlock_nickname;
        }
        return getGender();
    }

    /**
     * 语音为空时返回空字符串
     */
    public String getSenderVoice(){
        if (sender_voice == null){
            return "";
        }
        return sender_voice;
    }

    /**
     * Does nothing when heart_info is null, so isHearted then stays false. The heart count is left
     * unchanged.
     */
    public void setHearted(){
        if (heart_info != null){
            heart_info.is_hearted = true;
        }
    }

    /**
     * 语音是否被删除
     */
    public boolean isVoiceDelete(){
        return sender_voice_status == 3;
    }

    /**
     * Judged by duration alone, independent of sender_voice and of the deleted status. An item can
     * therefore report its voice as both existing and deleted.
     */
    public boolean isVoiceExist(){
        return sender_voice_duration > 0;
    }

    public boolean isHearted(){
        return heart_info != null && heart_info.is_hearted;
    }

}
