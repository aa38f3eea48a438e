/*
 * Abstract base for chat push messages: adds a public subtype and a styled text cache that
 * subclasses fill on the first getChatText call.
 */
package com.bralefen.bar.message;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import com.bralefen.push.bean.BasePushMessage;

public abstract class BarBaseChat extends BasePushMessage {
	public int sub_type;
	protected  SpannableStringBuilder mChatText;

	public BarBaseChat() {
	}

	protected BarBaseChat(Parcel in) {
		super(in);
	}

	public abstract SpannableStringBuilder getChatText(String mySuid);
}
