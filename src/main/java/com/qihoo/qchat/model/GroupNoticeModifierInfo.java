package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who last edited a group's notice and when: uid, nickname, avatar and the edit time (the
 * notice-modifier object of a group, read by QHGroup.parseNoticeModifyInfo).
 */
public class GroupNoticeModifierInfo implements Parcelable {
    public String uid;
    public String nickname;
    public String avatar;
    public long modTime;

    public GroupNoticeModifierInfo() {
    }

    protected GroupNoticeModifierInfo(Parcel in) {
        this.uid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.modTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeLong(this.modTime);
    }

    public static final Creator<GroupNoticeModifierInfo> CREATOR = new Creator<GroupNoticeModifierInfo>() {
        @Override
        public GroupNoticeModifierInfo createFromParcel(Parcel source) {
            return new GroupNoticeModifierInfo(source);
        }

        @Override
        public GroupNoticeModifierInfo[] newArray(int size) {
            return new GroupNoticeModifierInfo[size];
        }
    };
}
