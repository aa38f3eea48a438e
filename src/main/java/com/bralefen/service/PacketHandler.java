package com.bralefen.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.lashou.bean.LashouPushActivityBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.PushMessageHelperKt;
import com.bralefen.push.PushChatMessageBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushFirstSendGiftDiscountBean;
import com.bralefen.push.bean.PushApplyLinkBean;
import com.bralefen.push.bean.PushLiveBean;
import com.bralefen.push.bean.PushPresetAuditBean;
import com.bralefen.push.notification.PushNotification;

import org.json.JSONObject;

/**
 * Handles the push packets that BusinessReceiver gets: the JSON text's type ("type") picks the
 * message class, PushBean fills it (text "text", time "time", trace id "traceid", then the
 * message's own fields through parse; title "title"). A private message (types 39, 44 and 397) goes
 * to the IM receiver (ImMsgReceiver), which stores it with its contact. A push whose trace id is stored already is
 * dropped (checkPushBeanAndDispatch); any other is stored (its PushBean, and the message where
 * PushDataManager reads it), shown as a notification (PushNotification.dispatchPushMessage) and
 * posted on the app's event bus. Text that is no JSON object is dropped.
 */
public class PacketHandler {

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private PushNotification notification;

	public PacketHandler(Context context) {
		this.context = context;
	}

	/**
	 * The message class of a push type, as the receivers of each type read it: 1, 2 and 6 in
	 * PushNotification; 268, 317, 369, 412 and 269, 270 and 310 in LiveBizFragment's push handler
	 * (310 ends in HotWordPresetsManager.handlePushPresets); 413 in WatchSubscriptFragment; 416 in
	 * ImChatGiftViewManager; 297 and 374 in LiveProomLinkFragment; 22, 23 and 233 (a mention) are the
	 * message centre's notifications and 24 its comments (ChatListItemFragment, ItemDynamicViewHolder,
	 * MainDrawerHelper.buildPushMessage); 26 and 28 its official messages (PushNotification mutes
	 * them when silent, a flag that only PushOfficialBean parses and stores).
	 * Any other type stays a plain BasePushMessage.
	 */
	static BasePushMessage newMessage(int type) {
		switch (type) {
			case 1:
			case 2:
			case 6:
				return new PushLiveBean();
			case 268:
			case 317:
			case 369:
			case 412:
			case 413:
				return new PushChatMessageBean();
			case 269:
			case 270:
				return new LashouPushActivityBean();
			case 310:
				return new PushPresetAuditBean();
			case 416:
				return new PushFirstSendGiftDiscountBean();
			case 297:
				return new com.bralefen.proom.msgbean.ProomRoleChangeBean();
			case 374:
				return new PushApplyLinkBean();
			case 22:
			case 23:
			case 233:
				return new PushNotificationBean();
			case 24:
				return new PushCommentBean();
			case 26:
			case 28:
				return new PushOfficialBean();
			default:
				return new BasePushMessage();
		}
	}

	/** The push the text holds, with its message, or null when it holds none. */
	static PushBean toPush(String jsonStr) {
		if (jsonStr == null) return null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			PushBean push = new PushBean();
			push.mType = json.optInt("type");
			push.mText = json.optString("text", null);
			push.mTime = json.optLong("time");
			push.mTraceid = json.optString("traceid", null);
			push.mBasePushMessage = newMessage(push.mType);
			push.mBasePushMessage.mTitle = json.optString("title", null);
			push.parse(json);
			return push;
		} catch (Exception e) {
			return null;
		}
	}

	public void handlePacket(String jsonStr) {
		PushBean push = toPush(jsonStr);
		if (push == null) {
			return;
		}
		if (push.mType == 39 || push.mType == 44 || push.mType == 397) {
			ImMsgReceiver.getInstance().start2();
			ImMsgReceiver.getInstance().enqueue(jsonStr);
			return;
		}
		PushMessageHelperKt.checkPushBeanAndDispatch(DbManager.getInstance(), push, bean -> {
			DbManager.getInstance().save(bean);
			PushDataManager.getInstance().save(bean.mBasePushMessage);
			main.post(() -> dispatch(bean.mBasePushMessage));
			return null;
		});
	}

	private void dispatch(BasePushMessage message) {
		if (notification == null) {
			notification = new PushNotification(context.getApplicationContext());
		}
		notification.dispatchPushMessage(message);
		EventBusManager.getInstance().getEventBus().post(message);
	}
}
