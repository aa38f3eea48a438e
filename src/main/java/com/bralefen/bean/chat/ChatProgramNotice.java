/*
 * Holds a program notice. parseExtends copies nine keys through optInt and optString, leaving 0 or
 * "" for missing keys, and returns true even for null json. writeToParcel writes BaseChat's fields
 * and then the nine fields in declaration order. The Parcel constructor and readFromParcel read
 * the nine fields in that same order.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChatProgramNotice extends BaseChat {

    public int msgType;
    public String nickname;
    public int programOrderId;
    public int programId;
    public String programName;
    public String programRemarks;
    public int amount;
    public String year;
    public String noticeText;

    public ChatProgramNotice() {
        super();
    }

    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        // With null json every field keeps its default: 0 for the ints, null for the strings.
        if (json != null) {
            try {
                // optInt also converts numeric strings, so {"msgType":"3"} gives 3, and a missing
                // or non-numeric value gives 0.
                msgType = json.optInt("msgType");
                nickname = json.optString("nickname");
                programOrderId = json.optInt("programOrderId");
                programId = json.optInt("programId");
                programName = json.optString("programName");
                programRemarks = json.optString("programRemarks");
                amount = json.optInt("amount");
                year = json.optString("year");
                noticeText = json.optString("noticeText");
            } catch ( Exception e) {
                e.getLocalizedMessage();
            }
        }
        return true;
    }

    /**
     * Reads only this class's nine fields, starting at the parcel's current position and skipping
     * BaseChat's fields. The caller must position the parcel just past BaseChat's data, and the
     * read order must track writeToParcel.
     */
    public void readFromParcel(Parcel in) {
            this.msgType = in.readInt();
            this.nickname = in.readString();
            this.programOrderId = in.readInt();
            this.programId = in.readInt();
            this.programName = in.readString();
            this.programRemarks = in.readString();
            this.amount = in.readInt();
            this.year = in.readString();
            this.noticeText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so the super(in) call in the Parcel constructor consumes exactly
        // BaseChat's part before the nine fields are read.
        super.writeToParcel(dest, flags);
            dest.writeInt(this.msgType);
            dest.writeString(this.nickname);
            dest.writeInt(this.programOrderId);
            dest.writeInt(this.programId);
            dest.writeString(this.programName);
            dest.writeString(this.programRemarks);
            dest.writeInt(this.amount);
            dest.writeString(this.year);
            dest.writeString(this.noticeText);
    }

    protected ChatProgramNotice(Parcel in) {
        super(in);
            this.msgType = in.readInt();
            this.nickname = in.readString();
            this.programOrderId = in.readInt();
            this.programId = in.readInt();
            this.programName = in.readString();
            this.programRemarks = in.readString();
            this.amount = in.readInt();
            this.year = in.readString();
            this.noticeText = in.readString();
    }

    public static final Parcelable.Creator<ChatProgramNotice> CREATOR = new Parcelable.Creator<ChatProgramNotice>() {
        @Override
        public ChatProgramNotice createFromParcel(Parcel source) {
            return new ChatProgramNotice(source);
        }

        @Override
        public ChatProgramNotice[] newArray(int size) {
            return new ChatProgramNotice[size];
        }
    };
}
