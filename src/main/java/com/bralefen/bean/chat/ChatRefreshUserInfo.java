/*
 * Refreshes a user's rank, noble flag, role icon and club. parseExtends reads them only when
 * eventid is 14. For any other id nothing is read and true is still returned. The parcel carries
 * BaseChat's fields, then rank, the flag as one byte, role_icon and club.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.ClubBean;

import org.json.JSONObject;

public class ChatRefreshUserInfo extends BaseChat {

    public long rank;
    public boolean isNewNoble;
    public String role_icon;
    public ClubBean club;

    public ChatRefreshUserInfo(){
        super();
    }

    private static final String TAG = "ChatRefreshUserInfo";
    @Override
    public boolean parseExtends(int eventid, JSONObject json) {
        try {
            // When eventid is 14 and json is null, the NullPointerException is caught and false is
            // returned.
            if(eventid == 14){
                rank = json.optLong("rank");
                isNewNoble = json.optBoolean("is_new_noble");
                // optString turns a nested object into its JSON text for fromJson. A missing key
                // gives "", so the empty check skips conversion and club keeps its current value.
                String clubJson = json.optString("club");
                role_icon=json.optString("role_icon");
                if(!TextUtils.isEmpty(clubJson))
                    club = JSONUtils.fromJson(ClubBean.class,clubJson);
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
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
        dest.writeLong(this.rank);
        // Stored as byte 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.isNewNoble ? (byte) 1 : (byte) 0);
        dest.writeString(this.role_icon);
        // Read back with ClubBean's class loader; a null club is written and read back as null.
        dest.writeParcelable(this.club, flags);
    }

    protected ChatRefreshUserInfo(Parcel in) {
        super(in);
        this.rank = in.readLong();
        this.isNewNoble = in.readByte() != 0;
        this.role_icon = in.readString();
        this.club = in.readParcelable(ClubBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChatRefreshUserInfo> CREATOR = new Parcelable.Creator<ChatRefreshUserInfo>() {
        @Override
        public ChatRefreshUserInfo createFromParcel(Parcel source) {
            return new ChatRefreshUserInfo(source);
        }

        @Override
        public ChatRefreshUserInfo[] newArray(int size) {
            return new ChatRefreshUserInfo[size];
        }
    };
}
