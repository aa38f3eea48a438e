package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import java.util.HashMap;

/**
 * A user's membership (noble) state as sent with the user: grade code, mystery-online state and the
 * privacy options the member has switched on (keys as in HiddenPrivilegeBean, values Y or N).
 */
public class MemberInfo implements Parcelable {

    public String gradeCode;
    public boolean mystery_online;
    public String mystery_id;
    public HashMap<String, String> options;
    /** The mystery skin shown while mystery online; null without one. */
    public MysterySkinBean high_mystery_man_skin_info;

    public MemberInfo() {
    }

    /** An emperor: the member's grade holds the emperor_entrance privilege (the worship effect is theirs). */
    public boolean isEmperorWorship() {
        return com.bralefen.vip.VipMemberManager.getInstance().isEmperorEntranceOpen(gradeCode);
    }

    protected MemberInfo(Parcel in) {
        this.gradeCode = in.readString();
        this.mystery_online = in.readByte() != 0;
        this.mystery_id = in.readString();
        this.options = (HashMap<String, String>) in.readSerializable();
        this.high_mystery_man_skin_info = (MysterySkinBean) in.readSerializable();
    }

    /**
     * True when the member has chosen to hide the privilege icon (option_hide_privilege is Y).
     */
    public boolean shouldHidePrivilegeIcon() {
        return options != null && "Y".equals(options.get(HiddenPrivilegeBean.OPTION_HIDE_PRIVILEGE));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gradeCode);
        dest.writeByte(this.mystery_online ? (byte) 1 : (byte) 0);
        dest.writeString(this.mystery_id);
        dest.writeSerializable(this.options);
        dest.writeSerializable(this.high_mystery_man_skin_info);
    }

    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            return new MemberInfo(source);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
