package com.bralefen.service;

import android.content.Context;

import com.bralefen.manager.EventBusManager;
import com.bralefen.push.bean.BasePushMessage;

import org.json.JSONObject;

/**
 * Handles the push packets that BusinessReceiver gets: the JSON text becomes a BasePushMessage
 * (type "type", text "text", title "title", time "time", trace id "traceid", then the message's
 * own fields through parse) and goes on the app's event bus. Text that is no JSON object is dropped.
 */
public class PacketHandler {

	private final Context context;

	public PacketHandler(Context context) {
		this.context = context;
	}

	/** The message the text holds, or null when it holds none. */
	static BasePushMessage toMessage(String jsonStr) {
		if (jsonStr == null) return null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			BasePushMessage message = new BasePushMessage();
			message.mType = json.optInt("type");
			message.mText = json.optString("text", null);
			message.mTitle = json.optString("title", null);
			message.mTime = json.optLong("time");
			message.mTraceid = json.optString("traceid", null);
			message.parse(json);
			return message;
		} catch (Exception e) {
			return null;
		}
	}

	public void handlePacket(String jsonStr) {
		BasePushMessage message = toMessage(jsonStr);
		if (message != null) {
			EventBusManager.getInstance().getEventBus().post(message);
		}
	}
}
