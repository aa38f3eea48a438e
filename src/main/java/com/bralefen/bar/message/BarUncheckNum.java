/*
 * Push message holding one count, uncheck_num, parsed from JSON and parcelled after whatever the
 * base class writes.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

public class BarUncheckNum extends BasePushMessage {
	public int uncheck_num;

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Gives 0 when the key is missing or its value can't be read as a number; a numeric string
		// such as "5" is accepted.
		uncheck_num = json.optInt("uncheck_num");
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.uncheck_num);
	}

	public BarUncheckNum() {
	}

	/**
	 * The read must follow super(in) so that the base fields are taken from the parcel first.
	 */
	protected BarUncheckNum(Parcel in) {
		super(in);
		this.uncheck_num = in.readInt();
	}

	public static final Parcelable.Creator<BarUncheckNum> CREATOR = new Parcelable.Creator<BarUncheckNum>() {
		@Override
		public BarUncheckNum createFromParcel(Parcel source) {
			return new BarUncheckNum(source);
		}

		@Override
		public BarUncheckNum[] newArray(int size) {
			return new BarUncheckNum[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
