/*
 * Holds a push describing a club: id, name, an integer status, an end time, a display flag and a
 * member list, exposed through the KnightGroupBusBeanGetter accessors. parse fills these from JSON
 * and appends each member object to the list the no-argument constructor creates. getTime returns
 * the base class mTime. Parcel writing and reading share one field order, with club_name last.
 */
package com.bralefen.push.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.chat.KnightGroupBusBean;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushKnightGroupBusBean extends BasePushMessage implements KnightGroupBusBeanGetter {

    public int status;
    public String club_id;
    public String club_name;
    public long end_time;
    /**
     * Must be non-null before parse, which appends to it; the no-argument constructor and the
     * Parcel constructor both supply a list.
     */
    public List<KnightGroupBusBean.Memeber> members; //团队成员
    public boolean display;

    @Override
    public void parse(JSONObject obj) {

        try {

            // A null object leaves every field at its previous value.
            if (obj != null) {
                club_id = obj.optString("club_id");
                club_name = obj.optString("club_name");
                status = obj.optInt("status");
                end_time = obj.optLong("end_time");
                // Falls back to false when the key is missing.
                display = obj.optBoolean("display", false);
                JSONArray jsarr_members = obj.optJSONArray("members");
                // A missing or non-array members entry adds nothing; non-object elements are
                // skipped one by one.
                if (jsarr_members != null) {
                    for (int i=0; i<jsarr_members.length(); i++) {
                        JSONObject jsobj_member = jsarr_members.optJSONObject(i);
                        if (jsobj_member != null) {
                            // Each element is turned back into text so JSONUtils can build a
                            // Memeber from it.
                            KnightGroupBusBean.Memeber member = JSONUtils.fromJson(KnightGroupBusBean.Memeber.class, jsobj_member.toString());
                            // Appends without clearing, so a second parse on the same instance
                            // adds the members again.
                            members.add(member);
                        }
                    }
                }
            }

        } catch (Exception e) {

            // Any exception ends parsing, keeping the fields and members already set.
            e.printStackTrace();

        }

    }

    public PushKnightGroupBusBean() {
        members = new ArrayList<>();
    }

    @Override
    public String getClubId() {
        return club_id;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public long getEndTime() {
        return end_time;
    }

    @Override
    public List<KnightGroupBusBean.Memeber> getMembers() {
        return members;
    }

    @Override
    public boolean isDisplay() {
        return display;
    }

    @Override
    public String getClubName() {
        return club_name;
    }

    @Override
    public long getTime() {
        // Exposes the inherited mTime through the getter interface.
        return mTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status);
        dest.writeString(this.club_id);
        dest.writeLong(this.end_time);
        // writeTypedList pairs with createTypedArrayList below, which needs Memeber.CREATOR.
        dest.writeTypedList(this.members);
        // Stored as one byte, 1 for true; reading treats any non-zero byte as true.
        dest.writeByte(this.display ? (byte) 1 : (byte) 0);
        dest.writeString(this.club_name);
    }

    protected PushKnightGroupBusBean(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.club_id = in.readString();
        this.end_time = in.readLong();
        this.members = in.createTypedArrayList(KnightGroupBusBean.Memeber.CREATOR);
        this.display = in.readByte() != 0;
        this.club_name = in.readString();
    }

    public static final Parcelable.Creator<PushKnightGroupBusBean> CREATOR = new Parcelable.Creator<PushKnightGroupBusBean>() {
        @Override
        public PushKnightGroupBusBean createFromParcel(Parcel source) {
            return new PushKnightGroupBusBean(source);
        }

        @Override
        public PushKnightGroupBusBean[] newArray(int size) {
            return new PushKnightGroupBusBean[size];
        }
    };
}
