/*
 * System chat line: plain unstyled text that ignores the viewer's id, built from push JSON, a
 * string or a parcel.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import org.json.JSONObject;

//官方信息
public class BarOfficeChat extends BarBaseChat {
	private String msg;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public SpannableStringBuilder getChatText(String mySuid) {
		if (mChatText == null) {
			// The text is built once and cached, so a setMsg after the first getChatText has no
			// visible effect. mySuid is unused.
			mChatText = new SpannableStringBuilder(msg);
		}
		return mChatText;
	}

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Among the chat classes, only this one fills the inherited sub_type, from the JSON key of
		// the same name.
		sub_type = json.optInt("sub_type");
		msg = json.optString("msg");
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.msg);
	}

	public BarOfficeChat() {
	}

	/**
	 * Builds a local message without JSON; the base fields keep their defaults.
	 */
	public BarOfficeChat(String msg) {
		this.msg = msg;
	}

	protected BarOfficeChat(Parcel in) {
		super(in);
		this.msg = in.readString();
	}

	public static final Parcelable.Creator<BarOfficeChat> CREATOR = new Parcelable.Creator<BarOfficeChat>() {
		@Override
		public BarOfficeChat createFromParcel(Parcel source) {
			return new BarOfficeChat(source);
		}

		@Override
		public BarOfficeChat[] newArray(int size) {
			return new BarOfficeChat[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
