package com.bralefen.gift.notice.announcement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The room notice of a live room as the chat push and the "room_notice" sync value carry it (a room
 * message parcels it too).
 */
public class LiveAnnouncement implements Parcelable {
    /** An announcement the anchor has set or changed (the type of one that is shown). */
    public static final int TYPE_UPDATE = 1;
    public String liveid;
    public String authorid;
    public int type;
    public String notice;
    public int version;

    public LiveAnnouncement() {
    }

    protected LiveAnnouncement(Parcel in) {
        liveid = in.readString();
        authorid = in.readString();
        type = in.readInt();
        notice = in.readString();
        version = in.readInt();
        forbidden = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(liveid);
        dest.writeString(authorid);
        dest.writeInt(type);
        dest.writeString(notice);
        dest.writeInt(version);
        dest.writeInt(forbidden);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveAnnouncement> CREATOR = new Creator<LiveAnnouncement>() {
        @Override
        public LiveAnnouncement createFromParcel(Parcel in) {
            return new LiveAnnouncement(in);
        }

        @Override
        public LiveAnnouncement[] newArray(int size) {
            return new LiveAnnouncement[size];
        }
    };

    /** 1 when the notice was blocked and must not show. */
    public int forbidden;

    public boolean isForbidden() {
        return forbidden == 1;
    }
}
