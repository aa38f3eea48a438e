/*
 * Holds a knight-group bus chat event, filled either from JSON through parseExtends or from a
 * Parcel. parseExtends reads club id and name, status, end time, the display flag and a members
 * array, each member converted by JSONUtils from its JSON text. writeToParcel writes the
 * superclass part first and then these fields in a fixed order that the Parcel constructor reads
 * back in the same order, so a new field must take the same position in both.
 */
package com.bralefen.bean.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatKnightGroupBusBean extends BaseChat implements KnightGroupBusBeanGetter{
    public int status;
    public String club_id;
    public long end_time;
    public List<KnightGroupBusBean.Memeber> members=new ArrayList<>();
    public boolean display; //显示控制  true：需要显示   false：不需要显示
	public String club_name;
	@Override
	public long getEndTime(){
		return end_time;
	}
	@Override
	public List<KnightGroupBusBean.Memeber> getMembers() {
		return members;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
    public boolean isDisplay() {
        return display;
    }

    @Override
    public String getClubId() {
		return club_id;
	}

	@Override
	public String getClubName() {
		return club_name;
	}

	@Override
	public boolean parseExtends(int type, JSONObject json) {
		// A null json leaves every field at its default, and the method still returns true.
		if(json!=null){
			try {
				club_id = json.optString("club_id");
				club_name = json.optString("club_name");
				status = json.optInt("status");
				end_time = json.optLong("end_time");
				display = json.optBoolean("display",false);
				JSONArray array = json.optJSONArray("members");
				if(array!=null){
					// Members are appended to the existing list instead of replacing it, so a
					// second call on the same instance adds to the earlier members.
					for(int i=0;i<array.length();i++){
						JSONObject object = array.optJSONObject(i);
						// Entries that are not JSON objects are skipped; an exception stops
						// reading but keeps the fields already set, and true is still returned.
						if(object!=null){
							KnightGroupBusBean.Memeber result = JSONUtils.fromJson(KnightGroupBusBean.Memeber.class,object.toString());
							members.add(result);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public ChatKnightGroupBusBean(){}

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
        dest.writeTypedList(this.members);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.display ? (byte) 1 : (byte) 0);
		dest.writeString(this.club_name);
    }

    protected ChatKnightGroupBusBean(Parcel in) {
        super(in);
        this.status = in.readInt();
        this.club_id = in.readString();
        this.end_time = in.readLong();
        this.members = in.createTypedArrayList(KnightGroupBusBean.Memeber.CREATOR);
        this.display = in.readByte() != 0;
		this.club_name = in.readString();
    }

    public static final Parcelable.Creator<ChatKnightGroupBusBean> CREATOR = new Parcelable.Creator<ChatKnightGroupBusBean>() {
        @Override
        public ChatKnightGroupBusBean createFromParcel(Parcel source) {
            return new ChatKnightGroupBusBean(source);
        }

        @Override
        public ChatKnightGroupBusBean[] newArray(int size) {
            return new ChatKnightGroupBusBean[size];
        }
    };
}
