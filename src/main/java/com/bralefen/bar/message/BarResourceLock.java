package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * Tells that a bar resource was locked or unlocked for the user: type 1 is a face sticker
 * (mengyan), 2 an effect and 3 a virtual image; resource_id names it and unlocked is its new state.
 */
public class BarResourceLock extends BasePushMessage {
	public int type;
	public String resource_id;
	public int unlocked;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		type = json.optInt("type");
		resource_id = json.optString("resource_id");
		unlocked = json.optInt("unlocked");
	}

	public BarResourceLock() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.type);
		dest.writeString(this.resource_id);
		dest.writeInt(this.unlocked);
	}

	protected BarResourceLock(Parcel in) {
		super(in);
		this.type = in.readInt();
		this.resource_id = in.readString();
		this.unlocked = in.readInt();
	}

	public static final Parcelable.Creator<BarResourceLock> CREATOR = new Parcelable.Creator<BarResourceLock>() {
		@Override
		public BarResourceLock createFromParcel(Parcel source) {
			return new BarResourceLock(source);
		}

		@Override
		public BarResourceLock[] newArray(int size) {
			return new BarResourceLock[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
