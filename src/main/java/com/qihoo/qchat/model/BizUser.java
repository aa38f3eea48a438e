package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo.qchat.utils.MD5Utils;

/**
 * A user as the chat SDK knows it: id, nickname (with its pinyin forms, which the user manager
 * fills in for sorting and search), avatar, the app's extra info and when the data last changed.
 * The id is also read and written as the user id, the avatar also as the avatar url. A user is
 * a chat contact (id, nickname and avatar come from {@link Contact}).
 */
public class BizUser extends Contact implements Parcelable {
    protected String nicknamePY;
    protected String nicknamePYFull;
    protected long lastModifiedTime;
    protected BizUserExtInfo userExtInfo;

    public BizUser() {
    }

    /** A user with the id, nickname and avatar of contact. */
    public BizUser(Contact contact) {
        if (contact != null) {
            id = contact.getId();
            nickname = contact.getNickname();
            avatar = contact.getAvatar();
        }
    }

    public long getUserId() {
        return id;
    }

    public void setUserId(long userId) {
        this.id = userId;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatar = avatarUrl;
    }

    public String getNicknamePY() {
        return nicknamePY;
    }

    public void setNicknamePY(String nicknamePY) {
        this.nicknamePY = nicknamePY;
    }

    public String getNicknamePYFull() {
        return nicknamePYFull;
    }

    public void setNicknamePYFull(String nicknamePYFull) {
        this.nicknamePYFull = nicknamePYFull;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public BizUserExtInfo getUserExtInfo() {
        return userExtInfo;
    }

    public void setUserExtInfo(BizUserExtInfo userExtInfo) {
        this.userExtInfo = userExtInfo;
    }

    /** The JSON of the extra info as it was received; null without extra info. */
    public String getUserExtInfoJson() {
        return userExtInfo == null ? null : userExtInfo.toJson();
    }

    /** True while neither a nickname nor an avatar is known. */
    public boolean isEmpty() {
        return TextUtils.isEmpty(nickname) && TextUtils.isEmpty(avatar);
    }

    /**
     * Digest of what the user shows (id, nickname, avatar, extra info), to tell a changed user
     * from a cached one.
     */
    public String getHash() {
        StringBuilder ss = new StringBuilder();
        ss.append(id);
        if (nickname != null) ss.append(nickname);
        if (avatar != null) ss.append(avatar);
        String ext = getUserExtInfoJson();
        if (ext != null) ss.append(ext);
        return MD5Utils.getMD5(ss.toString());
    }

    /** True when user shows the same as this one (same digest of id, nickname, avatar, extra info). */
    public boolean compare(BizUser user) {
        return user != null && getHash().equals(user.getHash());
    }

    /** Takes over every field of user (the same extra-info object); null changes nothing. */
    public void copy(BizUser user) {
        if (user == null) {
            return;
        }
        id = user.id;
        nickname = user.nickname;
        avatar = user.avatar;
        nicknamePY = user.nicknamePY;
        nicknamePYFull = user.nicknamePYFull;
        lastModifiedTime = user.lastModifiedTime;
        userExtInfo = user.userExtInfo;
    }

    /** A plain user with this user's fields, also for a group member. */
    public BizUser copy() {
        BizUser user = new BizUser();
        user.copy(this);
        return user;
    }

    protected BizUser(Parcel in) {
        id = in.readLong();
        nickname = in.readString();
        avatar = in.readString();
        nicknamePY = in.readString();
        nicknamePYFull = in.readString();
        lastModifiedTime = in.readLong();
        userExtInfo = in.readParcelable(BizUserExtInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(nicknamePY);
        dest.writeString(nicknamePYFull);
        dest.writeLong(lastModifiedTime);
        dest.writeParcelable(userExtInfo, flags);
    }

    public static final Creator<BizUser> CREATOR = new Creator<BizUser>() {
        @Override
        public BizUser createFromParcel(Parcel source) {
            return new BizUser(source);
        }

        @Override
        public BizUser[] newArray(int size) {
            return new BizUser[size];
        }
    };
}
