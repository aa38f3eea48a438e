/*
 * Carries a chat message with a current and a highest heat value. parseExtends reads both values
 * from the message JSON. The Parcel methods append them after the base chat fields, current before
 * highest.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;

import org.json.JSONObject;

public class ChatUpdateHeat extends BaseChat {
    public long current_heat;
    public long highest_heat;

    public static final Creator<ChatUpdateHeat> CREATOR = new Creator<ChatUpdateHeat>() {
        public ChatUpdateHeat createFromParcel(Parcel in) {
            return new ChatUpdateHeat(in);
        }

        public ChatUpdateHeat[] newArray(int size) {
            return new ChatUpdateHeat[size];
        }
    };


    public ChatUpdateHeat() {
        super();
    }

    /**
     * An absent or non-numeric key gives 0. A null JSON object leaves both values unchanged, and
     * true is returned in every case.
     */
    @Override
    public boolean parseExtends(int type, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                current_heat = jsonObject.optLong("current_heat");
                highest_heat = jsonObject.optLong("highest_heat");
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return true;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(current_heat);
        dest.writeLong(highest_heat);
    }


    protected ChatUpdateHeat(Parcel in) {
        super(in);
        // Reads in the same order writeToParcel wrote, after the base constructor has consumed its
        // own fields.
        current_heat = in.readLong();
        highest_heat = in.readLong();
    }

}
