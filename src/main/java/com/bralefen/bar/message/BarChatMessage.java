/*
 * Parses a user chat line from push JSON, carries it through a Parcel, and renders it once into
 * colored text prefixed by who sent it. buildBarChat only picks which chat subclass to create from
 * the JSON type; the caller must still run parse on the result before any field is set.
 */
package com.bralefen.bar.message;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import org.json.JSONObject;

public class BarChatMessage extends BarBaseChat {
	private static final int OTHER_COLOR = Color.parseColor("#FFD16E");
	private String invitedid;
	private String from;
	private String msg;
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		invitedid = json.optString("invitedid");
		from = json.optString("from");
		msg = json.optString("msg");
	}

	@Override
	public SpannableStringBuilder getChatText(String mySuid) {
		// The text is cached after the first call, so the mySuid of that call fixes the prefix and
		// color for good. mChatText is not parcelled, so an unparcelled copy builds it again.
		if (mChatText == null) {
			boolean isMe = TextUtils.equals(from, mySuid);
			int color = isMe ? Color.WHITE : OTHER_COLOR;
			String text = (isMe ? "我：" : "Ta：") + msg;
			mChatText = new SpannableStringBuilder(text);
			// Example: from "7", mySuid "7" and msg "hi" give "我：hi", four chars colored white
			// over 0..4. EXCLUSIVE_INCLUSIVE lets text appended at the end take the color too.
			mChatText.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return mChatText;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.invitedid);
		dest.writeString(this.from);
		dest.writeString(this.msg);
	}

	public BarChatMessage() {
	}

	/**
	 * TextUtils.equals is null-safe, so a null suid and a null from count as a match.
	 */
	public boolean isMe(String suid) {
		return TextUtils.equals(suid, from);
	}

	protected BarChatMessage(Parcel in) {
		super(in);
		this.invitedid = in.readString();
		this.from = in.readString();
		this.msg = in.readString();
	}

	public static BarChatMessage createLocal(String msg, String from) {
		BarChatMessage message = new BarChatMessage();
		message.msg = msg;
		message.from = from;
		return message;
	}

	/**
	 * Null JSON, or any type other than "system", yields a BarChatMessage. The returned object
	 * stays empty until parse is called on it.
	 */
	public static BarBaseChat buildBarChat(JSONObject json) {
		if (json != null) {
			String type = json.optString("type");
			if (TextUtils.equals("system", type)) {
				return new BarOfficeChat();
			}
		}
		return new BarChatMessage();
	}

	public static final Parcelable.Creator<BarChatMessage> CREATOR = new Parcelable.Creator<BarChatMessage>() {
		@Override
		public BarChatMessage createFromParcel(Parcel source) {
			return new BarChatMessage(source);
		}

		@Override
		public BarChatMessage[] newArray(int size) {
			return new BarChatMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
