/*
 * Models one member of a group chat by adding group data to the inherited BizUser fields: group
 * id, join time, an app-defined tag, a role code, and an active-mark JSON string with its parsed
 * form. getHash builds an MD5 digest of the user hash plus these fields the first time it is
 * needed and caches it in mMemberHash. Every setter here clears that cache, so the next getHash
 * call recomputes it. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, after the superclass part.
 */
package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.qihoo.qchat.utils.MD5Utils;

/**
 * 圈聊群成员信息
 *
 */

public class QHGroupMember extends BizUser {

    /**
     * These UI flags and firstChar are not part of getHash, toString or the parcel, so they reset
     * to their defaults after a Parcel round trip.
     */
    public boolean isAdd = false;

    public boolean isDelete = false;

    public boolean isSelected = false;

    public String firstChar = "";

    /**
     * 所属群组id
     */
    long groupId;

    /**
     * 加入圈聊时间
     */
    long joinTime;

    /**
     * 应用自己的一个标签，用来描述成员身份
     */
    String extInfo;

    /**
     * 角色：0 普通成员，1 群主，2 管理员
     */
    int role;

    /**
     * 用户的活跃标签的json字符串
     */
    String activeMark;

    /**
     * Parsed form of activeMark, built only by setActiveMark and null when there is no mark. The
     * getters below then return "", -1 or false instead of failing.
     */
    QHGroupMemberActiveMark activeMarkInfo;

    /**
     * 群成员信息的摘要，用于校验缓存的群成员信息是否过期
     */
    private String mMemberHash;

    public QHGroupMember() {
    }

    /**
     * Role keeps its default of 0, so a member built here counts as a common member until setRole
     * is called.
     */
    public QHGroupMember(long groupId, long userId, long joinTime) {
        setUserId(userId);
        this.groupId = groupId;
        this.joinTime = joinTime;
    }

    /**
     * Takes the user fields from the given BizUser through the inherited copy, then sets the
     * group-specific fields.
     */
    public QHGroupMember(BizUser user, long groupId, long joinTime) {
        copy(user);
        this.groupId = groupId;
        this.joinTime = joinTime;
    }

    /**
     * 群成员活跃标签的第一个icon
     */
    public String getActiveFirstIcon() {
        if (activeMarkInfo == null) return "";
        return activeMarkInfo.first_icon;
    }

    /**
     * 群成员活跃标签的icon，没有活跃标签则为空字符串
     */
    public String getActiveIcon() {
        if (activeMarkInfo == null) return "";
        return activeMarkInfo.icon;
    }

    public String getActiveMark() {
        return activeMark;
    }

    public QHGroupMemberActiveMark getActiveMarkInfo() {
        return activeMarkInfo;
    }

    public int getActiveStatus() {
        // -1 signals that there is no active mark; other values come from the parsed JSON.
        if (activeMarkInfo == null) return -1;
        return activeMarkInfo.status;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public long getGroupId() {
        return groupId;
    }

    @Override
    public String getHash() {
        // TextUtils.isEmpty treats null and "" alike, so the digest is built on the first call and
        // after any setter has cleared it.
        if (TextUtils.isEmpty(mMemberHash)) {
            StringBuilder ss = new StringBuilder();
            // Order is user hash, group id, join time, ext info, role, active mark. Null strings
            // are skipped because StringBuilder would otherwise append the text "null".
            ss.append(super.getHash());
            ss.append(groupId);
            ss.append(joinTime);
            if (extInfo != null) ss.append(extInfo);
            ss.append(role);
            if (activeMark != null) ss.append(activeMark);
            mMemberHash = MD5Utils.getMD5(ss.toString());
        }
        return mMemberHash;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public int getRole() {
        return role;
    }

    /**
     * 只包含用户信息的摘要
     */
    public String getUserHash() {
        // Leaves out the group fields, so the same user in two groups gives the same value here
        // but different getHash values.
        return super.getHash();
    }

    /**
     * 是否是活跃标签的第一个
     */
    public boolean isActiveFirst() {
        if (activeMarkInfo == null) return false;
        return activeMarkInfo.isActiveFirst();
    }

    public boolean isAdmin() {
        // Role codes follow the field doc: 0 common member, 1 owner, 2 admin.
        return role == 2;
    }

    public boolean isCommonMember() {
        return role == 0;
    }

    public boolean isLord() {
        return role == 1;
    }

    public void setActiveMark(String value) {
        activeMark = value;
        // Clears the cache first so the digest reflects the new mark even when parsing follows.
        mMemberHash = null;
        // Null or empty input removes the parsed info rather than parsing an empty string.
        if (TextUtils.isEmpty(activeMark)) {
            activeMarkInfo = null;
        } else {
            activeMarkInfo = JSONUtils.fromJson(QHGroupMemberActiveMark.class, activeMark);
            // Keeps the raw JSON on the parsed object alongside its fields.
            activeMarkInfo.activeMarkStr = value;
        }
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
        mMemberHash = null;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
        mMemberHash = null;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
        mMemberHash = null;
    }

    public void setRole(int role) {
        this.role = role;
        mMemberHash = null;
    }

    @Override
    public String toString() {
        // id, nickname and avatar are inherited fields from BizUser.
        return "{userId:" + id + ""
                + ", nickname:" + nickname + ""
                + ", avatarUrl:" + avatar + ""
                + ", groupId:" + groupId + ""
                + ", joinTime:" + joinTime + ""
                + ", extInfo:" + extInfo + ""
                + ", role:" + role + ""
                + ", activeMark:" + activeMark + ""
                + ", activeMarkInfo:" + activeMarkInfo
                + "}";
    }

    protected QHGroupMember(Parcel in) {
        // Reads must match writeToParcel field for field. mMemberHash is not parceled, so it is
        // recomputed lazily after unparceling.
        super(in);
        groupId = in.readLong();
        joinTime = in.readLong();
        extInfo = in.readString();
        role = in.readInt();
        activeMark = in.readString();
        // Uses the mark class's own class loader so the nested Parcelable can be recreated.
        activeMarkInfo = in.readParcelable(QHGroupMemberActiveMark.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(groupId);
        dest.writeLong(joinTime);
        dest.writeString(extInfo);
        dest.writeInt(role);
        dest.writeString(activeMark);
        dest.writeParcelable(activeMarkInfo, flags);
    }

    /**
     * Required by Parcelable. It delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<QHGroupMember> CREATOR = new Parcelable.Creator<QHGroupMember>() {
        @Override
        public QHGroupMember createFromParcel(Parcel in) {
            return new QHGroupMember(in);
        }

        @Override
        public QHGroupMember[] newArray(int size) {
            return new QHGroupMember[size];
        }
    };
}
