package com.qihoo.qchat.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Active mark of a group member, read with Gson from the member's mark JSON: its icon, the icon of
 * the first-ranked mark and its status. activeMarkStr keeps the JSON it was read from.
 */
public class QHGroupMemberActiveMark implements Parcelable {
    public String icon;
    public String first_icon;
    public int status;
    public String activeMarkStr;

    public QHGroupMemberActiveMark() {
    }

    /** The member holds the first-ranked mark when the mark carries a first-rank icon. */
    public boolean isActiveFirst() {
        return !TextUtils.isEmpty(first_icon);
    }

    /** Same icons, status and text. */
    public boolean isSame(QHGroupMemberActiveMark other) {
        return other != null && TextUtils.equals(icon, other.icon) && TextUtils.equals(first_icon, other.first_icon)
                && status == other.status && TextUtils.equals(activeMarkStr, other.activeMarkStr);
    }

    protected QHGroupMemberActiveMark(Parcel in) {
        icon = in.readString();
        first_icon = in.readString();
        status = in.readInt();
        activeMarkStr = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(first_icon);
        dest.writeInt(status);
        dest.writeString(activeMarkStr);
    }

    @Override
    public String toString() {
        return "QHGroupMemberActiveMark{icon='" + icon + "', first_icon='" + first_icon + "', status=" + status + "}";
    }

    public static final Creator<QHGroupMemberActiveMark> CREATOR = new Creator<QHGroupMemberActiveMark>() {
        @Override
        public QHGroupMemberActiveMark createFromParcel(Parcel source) {
            return new QHGroupMemberActiveMark(source);
        }

        @Override
        public QHGroupMemberActiveMark[] newArray(int size) {
            return new QHGroupMemberActiveMark[size];
        }
    };
}
