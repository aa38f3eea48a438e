/*
 * Push message pairing an invitation id with an acoustics string, parsed from JSON, passed as a
 * Parcelable and given a readable toString.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class DrunkVoiceSyncMessage extends BasePushMessage {
	public String invitedid;
	public String acoustics;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		invitedid = json.optString("invitedid");
		// Both fields become an empty string when their keys are missing.
		acoustics = json.optString("acoustics");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.invitedid);
		dest.writeString(this.acoustics);
	}

	public DrunkVoiceSyncMessage() {
	}

	/**
	 * Reads invitedid and then acoustics, the order writeToParcel uses.
	 */
	protected DrunkVoiceSyncMessage(Parcel in) {
		super(in);
		this.invitedid = in.readString();
		this.acoustics = in.readString();
	}

	public static final Parcelable.Creator<DrunkVoiceSyncMessage> CREATOR = new Parcelable.Creator<DrunkVoiceSyncMessage>() {
		@Override
		public DrunkVoiceSyncMessage createFromParcel(Parcel source) {
			return new DrunkVoiceSyncMessage(source);
		}

		@Override
		public DrunkVoiceSyncMessage[] newArray(int size) {
			return new DrunkVoiceSyncMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Each field is printed in single quotes, so an empty value shows as '' and a null one as
	 * 'null'.
	 */
	@Override
	public String toString() {
		return "DrunkVoiceSyncMessage{" +
				"invitedid='" + invitedid + '\'' +
				", acoustics='" + acoustics + '\'' +
				'}';
	}
}
