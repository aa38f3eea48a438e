package com.qihoo.qchatkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the group join pages show of a group: avatar, name, notice, member count and limit, a few
 * member avatars, recent messages, the owner's id and whether the user is already in the group.
 * The pages get it as a parcelable extra.
 */
public class GroupJoinPageBean implements Parcelable {

    public String avatar;
    public String gname;
    public String notice;
    public int total;
    public int mem_limit;
    /** Avatar addresses of members. */
    public ArrayList<String> members;
    public ArrayList<String> history_message;
    /** User id of the group's owner. */
    public String owner;
    /** Whether the signed-in user is already a member. */
    public boolean in;

    public GroupJoinPageBean() {
    }

    protected GroupJoinPageBean(Parcel in) {
        avatar = in.readString();
        gname = in.readString();
        notice = in.readString();
        total = in.readInt();
        mem_limit = in.readInt();
        members = in.createStringArrayList();
        history_message = in.createStringArrayList();
        owner = in.readString();
        this.in = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(avatar);
        dest.writeString(gname);
        dest.writeString(notice);
        dest.writeInt(total);
        dest.writeInt(mem_limit);
        dest.writeStringList(members);
        dest.writeStringList(history_message);
        dest.writeString(owner);
        dest.writeByte((byte) (in ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupJoinPageBean> CREATOR = new Creator<GroupJoinPageBean>() {
        @Override
        public GroupJoinPageBean createFromParcel(Parcel in) {
            return new GroupJoinPageBean(in);
        }

        @Override
        public GroupJoinPageBean[] newArray(int size) {
            return new GroupJoinPageBean[size];
        }
    };
}
