/*
 * Push message carrying a user id and a card count, parsed from JSON and passed between components
 * as a Parcelable.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class BarPickupCard extends BasePushMessage {
	public String uid;
	public int card_num;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		uid = json.optString("uid");
		// Missing keys leave uid as an empty string and card_num as 0.
		card_num = json.optInt("card_num");
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.uid);
		dest.writeInt(this.card_num);
	}

	public BarPickupCard() {
	}

	/**
	 * Reads uid and then card_num after the base fields, in the same order writeToParcel writes
	 * them.
	 */
	protected BarPickupCard(Parcel in) {
		super(in);
		this.uid = in.readString();
		this.card_num = in.readInt();
	}

	public static final Parcelable.Creator<BarPickupCard> CREATOR = new Parcelable.Creator<BarPickupCard>() {
		@Override
		public BarPickupCard createFromParcel(Parcel source) {
			return new BarPickupCard(source);
		}

		@Override
		public BarPickupCard[] newArray(int size) {
			return new BarPickupCard[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
