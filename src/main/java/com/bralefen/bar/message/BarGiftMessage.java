/*
 * Carries a repeated gift event, heart or star, parsed from push JSON and passed between
 * components as a Parcelable. parse fills the public fields, and isValid rejects events without a
 * positive count or a known type. The parcel constructor reads the fields back in the order
 * writeToParcel wrote them.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class BarGiftMessage extends BasePushMessage {
	public static final int TYPE_HEART = 1;
	public static final int TYPE_STAR = 2;
	public String invitedid;
	public String repeat_id;
	public int repeat_num;
	public int repeat_type;
	public String sender_suid;
	public String receiver_suid;
	public boolean is_heart;
	public long star_remain_time;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		invitedid = json.optString("invitedid");
		repeat_id = json.optString("repeat_id");
		// The gift kind comes from the JSON key "type", not "repeat_type"; a missing key gives 0.
		repeat_type = json.optInt("type");
		sender_suid = json.optString("sender_suid");
		receiver_suid = json.optString("receiver_suid");
		repeat_num = json.optInt("repeat_num");
		is_heart = json.optBoolean("is_heart");
		star_remain_time = json.optLong("star_remain_time");
	}

	public boolean isValid() {
		// Example: type 2 with repeat_num 3 is valid, while a missing type (0) or a repeat_num of
		// 0 is not.
		return repeat_num > 0  && (repeat_type == TYPE_HEART || repeat_type == TYPE_STAR);
	}
	@Override
	public String toString() {
		return "BarGiftMessage{" +
				"invitedid='" + invitedid + '\'' +
				", repeat_id='" + repeat_id + '\'' +
				", repeat_num=" + repeat_num +
				", repeat_type='" + repeat_type + '\'' +
				", sender_suid='" + sender_suid + '\'' +
				", receiver_suid='" + receiver_suid + '\'' +
				", is_heart=" + is_heart +
				", star_remain_time=" + star_remain_time +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.invitedid);
		dest.writeString(this.repeat_id);
		dest.writeInt(this.repeat_num);
		dest.writeInt(this.repeat_type);
		dest.writeString(this.sender_suid);
		dest.writeString(this.receiver_suid);
		// The flag is written as one byte, 1 or 0, and the reader treats any nonzero byte as true.
		dest.writeByte(this.is_heart ? (byte) 1 : (byte) 0);
		dest.writeLong(this.star_remain_time);
	}

	public BarGiftMessage() {
	}

	/**
	 * After the base fields, the reads must keep the exact order and types of writeToParcel; any
	 * mismatch shifts every later field.
	 */
	protected BarGiftMessage(Parcel in) {
		super(in);
		this.invitedid = in.readString();
		this.repeat_id = in.readString();
		this.repeat_num = in.readInt();
		this.repeat_type = in.readInt();
		this.sender_suid = in.readString();
		this.receiver_suid = in.readString();
		this.is_heart = in.readByte() != 0;
		this.star_remain_time = in.readLong();
	}

	public static final Parcelable.Creator<BarGiftMessage> CREATOR = new Parcelable.Creator<BarGiftMessage>() {
		@Override
		public BarGiftMessage createFromParcel(Parcel source) {
			return new BarGiftMessage(source);
		}

		@Override
		public BarGiftMessage[] newArray(int size) {
			return new BarGiftMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
