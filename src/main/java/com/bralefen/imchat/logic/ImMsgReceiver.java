/*
 * Receives raw chat message strings, parses them as JSON, stores them as MessageBean records and
 * contacts through ImApi, posts the results on the event bus and may show a notification. Callers
 * hand strings to enqueue; after start2, a single worker thread drains the queue and wraps each
 * string in a MsgUnCallbackTask for PriorityQueueSource, so the parsing in handleIncomingMessage
 * runs on that queue rather than on the worker. handleIncomingMessage either unpacks a batch of
 * sub-messages or handles the message itself, going through parseIncomingMessages,
 * saveSixinMessage and buildMessageBean, then pushMessageIfNeeded. The queue and the running flag
 * are the only state shared between callers and the worker.
 */
package com.bralefen.imchat.logic;

import android.content.Context;
import android.text.TextUtils;

import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManagerLite;
import com.bralefen.AuditConfig;
import com.bralefen.constant.ConstConfig;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.utils.JhUtil;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.push.PushMsgIM;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImMsgReceiver implements Runnable {
	
	/**
	 * Created lazily by getInstance; there is one receiver and one queue per process.
	 */
	private static ImMsgReceiver instance;

	private Thread thread;

	/**
	 * Unbounded, so offer in enqueue never rejects a message for lack of room.
	 */
	private BlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>();
	
	/**
	 * Volatile so the worker thread sees the value start2 writes from the calling thread.
	 */
	private volatile boolean running = false;
	
	private ImMsgReceiver() {
	}
	
	public static ImMsgReceiver getInstance() {
		// The whole check runs under the class lock, so two threads calling at once cannot create
		// two instances.
		synchronized (ImMsgReceiver.class) {
			if (instance == null) {
				instance = new ImMsgReceiver();
			}
		}
		return instance;
	}
	
	public void enqueue(String message) {
		if(!TextUtils.isEmpty(message)){
			// The message is offered before locking, but the notify below needs the same lock the
			// worker holds while it checks isEmpty and waits, so a message that arrives between
			// that check and wait still wakes the worker.
			messageQueue.offer(message);
			synchronized (messageQueue) {
				messageQueue.notify();
			}
		}
	}
	
	public void start2() {
		// A second call while running is a no-op, so at most one worker is started from here.
		if (running) {
			return;
		}
		running = true;
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(this,"ImMsgReceiver-init");
			thread.start();
		}
	}

	@Override
	public void run() {
		while (running) {
			try {
				String message = messageQueue.poll();
				// An empty poll blocks on the queue's monitor instead of spinning; isEmpty is
				// checked again under the lock in case enqueue added a message after the poll.
				if (message == null) {
					synchronized (messageQueue) {
						if (messageQueue.isEmpty()) {
							messageQueue.wait();
						}
					}
				} else {
					// Parsing is handed off to the priority task queue, so this loop returns to
					// polling at once and messages may be handled on another thread.
					MsgUnCallbackTask task = new MsgUnCallbackTask(252) {
						@Override
						public void asyncInvoke() {
							handleIncomingMessage(message);
						}
					};
					PriorityQueueSource.addTask(task);
				}
			} catch (Exception ioe) {
			}
		}
	}
	
	/**
	 * Parses only the outer "type"; a missing type or invalid JSON throws and ends in the logged
	 * catch at the bottom.
	 */
	private void handleIncomingMessage(String message) {
		long starttime = System.currentTimeMillis();
		LogManagerLite.getInstance().log("ImMsgReceiver--handleIncomingMessage--" + "starttime:" + starttime + "ms");
		logMessage("IM通道---私信消息--打招呼消息=======content===" , message);
		try {
			JSONObject messageTmp = new JSONObject(message);
			List<MessageBean> messages = null;
			// A type 39 message whose "text" is itself JSON with type 15 is a batch: its "url2"
			// holds a JSON array, and each element is saved as its own message.
			if(messageTmp.getInt("type") == 39){
				String text = messageTmp.optString("text");
				JSONObject json = new JSONObject(text);
				if(json.getInt("type") == 15){
					logMessage("IM通道---私信消息--打招呼消息=======" , json.toString());
					String url2 = json.optString("url2");
					JSONArray jsonArray = new JSONArray(url2);
					for(int i = 0; i < jsonArray.length(); i++){
						Object object = (Object) jsonArray.get(i);
						if(object != null){
							String subMessage = jsonArray.get(i).toString();
							// Batch items are saved with isIncreaseNum and isGiftMsg both false,
							// so the sender check in saveSixinMessage is skipped for them.
							messages = parseIncomingMessages(subMessage,false,false);
							logMessage("IM通道---私信消息--打招呼消息分解=======" , subMessage);
							if (messages == null) {
								continue;
							}
							JSONObject object1 = new JSONObject(subMessage);
							String userID = object1.optString("userid");
							String selfID = UserUtilsLite.getUserId();
							// A batch item is still saved for any sender, but a notification is
							// considered only when its "userid" is the current user.
							if (!TextUtils.equals(userID, selfID)) {
								continue;
							}
							// The list from parseIncomingMessages holds at most one entry, so this
							// asks for at most one notification per message.
							for (MessageBean m : messages) {
								if (m != null) {
									pushMessageIfNeeded(subMessage);
								}
							}
							long endtime = System.currentTimeMillis();
							LogManagerLite.getInstance().log("ImMsgReceiver--handleIncomingMessage--" + "costtime:" + (endtime-starttime) + " ms");
						}
					}
				}else{
					// A single type 39 message checks the sender and keeps the gift flag true, so
					// image messages keep their default gift setting.
					messages = parseIncomingMessages(message,true,true);
					logMessage("IM通道---私信消息======" , message);
					if (messages == null) {
						return;
					}
					for (MessageBean m : messages) {
						if (m != null) {
							pushMessageIfNeeded(message);
						}
					}
					long endtime = System.currentTimeMillis();
					LogManagerLite.getInstance().log("ImMsgReceiver--handleIncomingMessage--" + "costtime:" + (endtime-starttime) + " ms");
				}
			}else if(messageTmp.getInt("type") == 397){
				messages = parseIncomingMessages(message,true,false);
				logMessage("IM通道---私信消息======" , message);
				if (messages == null) {
					return;
				}
				for (MessageBean m : messages) {
					if (m != null) {
						pushMessageIfNeeded(message);
					}
				}
				long endtime = System.currentTimeMillis();
				LogManagerLite.getInstance().log("ImMsgReceiver--handleIncomingMessage--" + "costtime:" + (endtime-starttime) + " ms");
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			LogManagerLite.getInstance().logError("ImMsgReceiver--handleIncomingMessage", e);
		}
		
	}
	
	// 按当前网络类型决定是否预加载图片
	private void handleNetworkChange(String message) {
		// Runs only for inner type 3 messages, with their url2: type 4 preloads the images named
		// in it, type 5 calls PreferenceManagerIM.onVoiceMessageReceived, and every other type
		// does nothing.
		int networkType = HttpUtilsLite.getNetworkType();
		switch (networkType) {
		case 4:
			preloadImages(message);
			break;
		case 5:
			PreferenceManagerIM.onVoiceMessageReceived();
			break;
		}
	}
	
	/**
	 * Returns a one-element list for outer types 39, 44 and 397, where the element is null if
	 * saveSixinMessage rejected or failed the message; returns null for every other type or
	 * unparsable JSON. The cost log below is reached only on those null paths, since the accepted
	 * cases return early.
	 */
	private List<MessageBean> parseIncomingMessages(String message,boolean isIncreaseNum,boolean isGiftMsg) {
		List<MessageBean> messages = null;
		long starttime = System.currentTimeMillis();
		LogManagerLite.getInstance().log("ImMsgReceiver--saveIncomingMessage--" + "starttime:" + starttime + "ms");
		try {
			JSONObject json = new JSONObject(message);
			int type = json.getInt("type");
			switch (type) {
			case 39:
			case 44:
			case 397:
				messages = new ArrayList<MessageBean>();
				messages.add(saveSixinMessage(message,isIncreaseNum,isGiftMsg));
				return messages;
			default:
				messages = null;
				break;
			}
		} catch (Exception e) {
		}

		long endtime = System.currentTimeMillis();
		LogManagerLite.getInstance().log("ImMsgReceiver--saveIncomingMessage--" + "costtime:" + (endtime-starttime) + " ms");
		return messages;
	}
	
	/**
	 * The type picks the display content: 5 and 17 get the video call text, 6 the image text, 10
	 * the "content" of the text JSON (or the empty-content text), each storing the raw text as
	 * textjson; any other type keeps the text as content and stores textJson and action.
	 */
	private MessageBean buildMessageBean(String uid, String text, int type,
			String url1, String url2, int mode, String messageId,
			String traceId, String seqId, long time, String textJson,
			String extendsJson, long recallExpire, String username, boolean isOutgoing, boolean isRead, String action) {
		MessageBean bean = new MessageBean();
		switch (type) {
		case 5:
			bean.setContent(ImConst.videoCallText);
			bean.setTextjson(text);
			break;
		case 17:
			bean.setContent(ImConst.videoCallText);
			bean.setTextjson(text);
			break;
		case 6:
			bean.setContent(ImConst.imageMessageText);
			bean.setTextjson(text);
			break;
		case 10:
			String voiceContent = extractContent(text);
			if (TextUtils.isEmpty(voiceContent)) {
				voiceContent = ImConst.emptyContentText;
				bean.setContent(voiceContent);
			} else {
				bean.setContent(voiceContent);
			}
			bean.setTextjson(text);
			break;
		default:
			bean.setContent(text);
			bean.setTextjson(textJson);
			bean.setAction(action);
			break;
		}
		
		bean.setUid(uid);
		// The server time is in seconds and is stored in milliseconds, e.g. 1700 becomes 1700000.
		bean.setDate(time * 1000L);
		bean.setType(type);
		bean.setUrl1(url1);
		bean.setUrl2(url2);
		bean.setMode(mode);
		bean.setExtendsJson(extendsJson);
		bean.setOutgoing(isOutgoing);
		// Only outgoing messages get status 1; incoming ones keep the bean's default status.
		if (isOutgoing) {
			bean.setStatus(1);
		}
		bean.setRead(isRead);
		bean.setMessageid(messageId);
		bean.setTraceid(traceId);
		bean.setSeqid(seqId);
		bean.setUsername(username);
		bean.setOwner(UserUtilsLite.getUserId());
		bean.setRecallExpire(recallExpire);
		return bean;
	}
	
	/**
	 * Returns the saved message, or null when the message is rejected, filtered, not found for a
	 * recall, or fails; each non-null result is also posted on the event bus before return.
	 */
	private MessageBean saveSixinMessage(String message,boolean isIncreaseNum,boolean isGiftMsg) {
		long starttime = System.currentTimeMillis();
		LogManagerLite.getInstance().log("ImMsgReceiver--saveSixinMessage--" + "starttime:" + starttime + "ms");
		MessageBean msgRet = null;
		try {
			JSONObject json = new JSONObject(message);
			String userid = json.optString("userid");
			String selfID = UserUtilsLite.getUserId();
			// When isIncreaseNum is true, a message whose "userid" is not the current user is
			// dropped.
			if (isIncreaseNum && !TextUtils.equals(selfID,userid)) {
				return null;
			}
			int type = json.optInt("type");
			if (type != 39
					&& type != 44
					&& type != 397) {
				return null;
			}
			long time = json.optLong("time");
			String traceid = json.optString("traceid");
			LogManagerLite.getInstance().log("ImMsgReceiver--saveSixinMessage--traceid:" + traceid);
			// A missing traceid is replaced by an MD5 of a fixed prefix plus a random long joined
			// with the server time, so each stored message has a traceid.
			if (JhUtil.isEmpty(traceid)) {
				traceid = new Random().nextLong() + ImApi.getInstance().getServerTime() + "";
				traceid = MD5Util.md5("demoapp" + traceid);
			}
			JSONObject jsonText = new JSONObject(json.optString("text"));
			int msgtype = jsonText.optInt("type");
			// Inner type 25 is stored as image type 6; an outer type 397 replaces the inner type
			// altogether.
			if (msgtype == 25) {
				msgtype = 6;
			}
			if(type == 397){
				msgtype = 397; 
			}
			int subType = jsonText.optInt("subtype");
			String text = jsonText.optString("text");
			if (!TextUtils.isEmpty(text)) {
				text = ConstConfig.passThrough(text);
				text = ConstConfig.identity(text);
			}
			String action = jsonText.optString("action");
			String url1 = jsonText.optString("url1");
			if (!TextUtils.isEmpty(url1)) {
				url1 = ConstConfig.passThrough(url1);
				url1 = ConstConfig.identity(url1);
			}
			String url2 = jsonText.optString("url2");
			if (!TextUtils.isEmpty(url2)) {
				url2 = ConstConfig.passThrough(url2);
				url2 = ConstConfig.identity(url2);
			}
			int mode = jsonText.optInt("mode");
			String tail = jsonText.optString("tail");
			
			// "extends" is required: if it is missing, jsonExtends is null, the next line throws,
			// and the catch returns null.
			JSONObject jsonExtends = json.optJSONObject("extends");
			String messageid = jsonExtends.optString("messageid");
			String partnername = jsonExtends.optString("userid");
			
			JSONObject recallExtends = jsonExtends
					.optJSONObject("recall");
			// Without a "recall" object the recall id stays "0" and the expiry 0.
			String recallId = "0";
			long recallExpire = 0;
			if (recallExtends != null) {
				recallId = recallExtends.optString("messageId");
				recallExpire = recallExtends.optLong("recallExpire");
			}
			
			// The message counts as outgoing when extends.userid is the current user. The
			// conversation uid is then the top-level userid if that differs from us, otherwise
			// extends.userid, e.g. self "A", extends "A", userid "B" gives outgoing with uid "B";
			// an incoming message from "B" gives uid "B".
			boolean isOutGoing = TextUtils.equals(partnername,selfID);
			String uid;
			if (isOutGoing && !TextUtils.equals(userid,selfID)) {
				// 我主动发的消息，如果fromuid不是我，用fromuid做索引
				uid = userid;
			} else {
				uid = partnername;
			}
			// 类型44只接受来自该账号的消息
			if (type == 44 && !"26398756".equals(uid)) {
				return null;
			}
			
			if (msgtype == 3) {
				handleNetworkChange(url2);
			}
			String seqid = jsonExtends.optString("seqid");
			ContactBean cBean = null;
			String textjson = json.optString("extends");
			cBean = ContactBean.convertJson2Contact(textjson);
			// Messages that AuditConfig.isBlocked rejects for their type, subtype and sender
			// contact are dropped before anything is saved.
			if (AuditConfig.isBlocked(msgtype, subType, cBean)) {
				return null;
			}
			if (msgtype == 13 || msgtype == 14
					|| msgtype == 31 || msgtype == 30
					|| msgtype == 18
					|| msgtype == 1) {
				String fakeReceiver = jsonText.optString("fakeReceiver");
				// For these types a fakeReceiver different from the sender stores the message
				// under fakeReceiver and returns early, skipping the normal save, notice and
				// contact steps below; its seqid gets the receiver appended, e.g. "77" with
				// receiver "C" becomes "77|C".
				if (!TextUtils.isEmpty(fakeReceiver) && !TextUtils.equals(fakeReceiver, userid)) {
					seqid = seqid + "|" + fakeReceiver;
				
					MessageBean giftMsg = ImApi.getInstance().buildMessageWithMode(fakeReceiver, text, msgtype, subType, url1, url2, 
							mode, messageid, traceid, seqid, time);
					MessageBean savedGiftMsg = ImApi.getInstance().saveGiftMessage(giftMsg);
					if (cBean != null) {
						cBean.setType(msgtype);
						if (msgtype == 1 && subType == 1) {
							cBean.setAccostStatus(1);
						}
						ImApi.getInstance().updateContactByMessage(cBean, giftMsg);
					}
					if (savedGiftMsg != null) {
						EventBusManager.getInstance().getEventBus().post(savedGiftMsg);
					}
					return savedGiftMsg;
				}
			}
			// Only incoming type 39 messages with a parsed contact can add a system notice;
			// friends, followed contacts and exposed contacts with the exposure tip enabled pass
			// hasSendMsg true, which suppresses it.
			if (type == 39 && cBean != null && !isOutGoing) {
				boolean isShowLiveTip = PreferenceManagerIM.isExposureTipEnabled() && cBean.isExposed();
				 postSystemNotice(uid, msgtype, cBean.isFriend || cBean.followed || isShowLiveTip, time);
			}
			long between = System.currentTimeMillis() - starttime;
			LogManagerLite.getInstance().log("ImMsgReceiver--saveSixinMessage--parse  costtime:" + between + " ms");
			MessageBean message2 = null;
			// A recall does not store a new message; it marks the original, found by the recall
			// id, with status 3 and the recall text as desc, and returns null if the original is
			// not found.
			if (msgtype == 16) { //撤销私信回调处理逻辑
				try {
					 message2 = MsgManager.getInstance().findMessageByMessageId(recallId);
					if (message2 == null) {
						return null;
					}
					message2.setStatus(3);
					message2.setDesc(text);
					ImApi.getInstance().updateMessageFields(message2, "status", "desc");
					msgRet = message2;
				} catch (Exception e) {
				}
				msgRet = message2;
			}else{
				message2 = buildMessageBean(uid, text, msgtype, url1, url2, mode,
						messageid, traceid, seqid, time, jsonText.toString(),
						jsonExtends.toString(), recallExpire, "", isOutGoing, false,
						action);
				if (!TextUtils.isEmpty(tail)) {
					message2.setTail(tail);
				}
				// 判断类型是否为图片消息
				if (message2.getType() == 6){
					// Image messages saved with isGiftMsg false get IsShowGift 2.
					if (!isGiftMsg) {
						message2.setIsShowGift(2);
					}
				}
				msgRet = ImApi.getInstance().saveGiftMessage(message2);
			}
			// Incoming messages update the parsed contact, with accost status 4 and the message
			// type, before saving; outgoing ones save a fresh contact marked as replied, whose
			// snippet is the text.
			if (!isOutGoing) {
				// 更新联系人会话
				if (cBean != null && message2 != null) {
					cBean.setType(message2.getType());
					cBean.setAccostStatus(4);
				}
				long current = System.currentTimeMillis();
				LogManagerLite.getInstance().log("ImMsgReceiver--saveSixinMessage--" + message2.getMessageid() + "--Message  costtime:" + (current-starttime-between) + " ms");
				ImApi.getInstance()
						.saveContactWithMessage(cBean, message2, false, false);
				String snip = "";
				if (cBean != null) {
					snip = cBean.getSnippet();
				}
				long endTime = System.currentTimeMillis();
				LogManagerLite.getInstance().log("ImMsgReceiver--saveSixinMessage--" + message2.getMessageid() + "--snippet:" + snip + "--" + "costtime:" + (endTime-starttime) + " ms");
			} else {
				// 更新会话
				ContactBean newCBean = new ContactBean();
				newCBean.setUserid(uid);
				newCBean.setReplied(true);
				newCBean.setSnippet(text);
				newCBean.setType(message2.getType());
				newCBean.setOwner(UserUtilsLite.getUserId());
				ImApi.getInstance()
						.saveContactWithMessage(newCBean, message2, false, true);
			}
			if (message2.getType() == 5
					|| message2.getType() == 17) {
				LogManagerLite.getInstance().log(message);
			}
			if (msgRet != null) {
				// A type 27 result also triggers FinderEventsManager.onGreetingMessage before the
				// event bus post.
				if (msgRet.getType() == 27) {
					FinderEventsManager.onGreetingMessage();
				}
				EventBusManager.getInstance().getEventBus().post(msgRet);
				return msgRet;
			}else {
				LogManagerLite.getInstance().logWithTag("imdebug", "msgRet is null ,saveMessage failed?");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogManagerLite.getInstance().logError("ImMsgReceiver--saveSixinMessage", e);
		}

		return null;
	}
	
	private void postSystemNotice(String uid, int type, boolean hasSendMsg, long time) {
		
		// A notice is added only when hasSendMsg is false, the type is 1, 8 or 3, and ImApi
		// reports pending messages for the uid.
		if (hasSendMsg || (type != 1
				&& type != 8
				&& type != 3)
				|| !ImApi.getInstance().hasPendingMessages(uid)) {
			return;
		}

		MessageBean bean = new MessageBean();
		bean.setUid(uid);
		bean.setOwner(UserUtilsLite.getUserId());
		// The notice is dated one millisecond before the triggering message, e.g. time 1700 gives
		// 1699999.
		bean.setDate(time*1000-1);
		bean.setType(101);
		bean.setOutgoing(false);
		bean.setRead(true);
		bean.setContent(ImConst.recallNoticeText);
		bean = ImApi.getInstance().updateMessage(bean);

		if (bean != null) {
			EventBusManager.getInstance().getEventBus().post(bean);
		}

	}
	
	/**
	 * Acts only when a user is logged in and the app is in the foreground. It shows notification
	 * 102 if the contact is followed or the inner text is type 10, otherwise only if the uid has
	 * unread messages; missing fields throw and are ignored.
	 */
	private void pushMessageIfNeeded(String message) {
		Context context = AppEnvLite.getContext();
		boolean isLogin = UserUtils.isLogin();
		boolean isAppOnForeground = Utils.isAppOnForeground(context);
		if (isLogin && isAppOnForeground) {
			try {
				JSONObject json = new JSONObject(message);
				JSONObject jsonExtends = json.getJSONObject("extends");
				String uid = jsonExtends.getString("userid");
				boolean hastext10 = hasTypeTenText(json);
				if (jsonExtends.optBoolean("followed") || hastext10) {
					PushMsgIM.getInstance().showNotification(message, 102);
				} else if (ImApi.getInstance().hasUnreadMessages(uid)) {
					PushMsgIM.getInstance().showNotification(message, 102);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns "" when textjson is not a JSON object or has no "content".
	 */
	private String extractContent(String textjson) {
		String content = "";
		try {
			JSONObject json = new JSONObject(textjson);
			content = json.optString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Reads the message's "text" as nested JSON; any parse failure or other type yields false.
	 */
	private boolean hasTypeTenText(JSONObject json){
		boolean hastext10 = false;
		try {
			String sendjsonobj = json.optString("text");
			json = new JSONObject(sendjsonobj);
			int type = json.optInt("type", 0);
			if (type == 10) {
				hastext10 = true;
			}
		} catch (Exception e) {
		}
		return hastext10;
	}

	/**
	 * Expects a JSON object and preloads its "original_url" and "url2" through Glide, each only
	 * when non-empty.
	 */
	private void preloadImages(String message) {
		if (TextUtils.isEmpty(message)) {
		    return;
		}

		try {
			JSONObject json = new JSONObject(message);
			String originalUrl = json.optString("original_url");
			if (!TextUtils.isEmpty(originalUrl)) {
				GlideImageLoader.Companion.getInstance().preloadImage(AppEnvLite.getContext(), originalUrl);
			}
			String url2 = json.optString("url2");
			if (!TextUtils.isEmpty(url2)) {
				GlideImageLoader.Companion.getInstance().preloadImage(AppEnvLite.getContext(), url2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The body is empty, so every call in this class does nothing with the tag or message.
	 */
	public void logMessage(String sercetTag,String message) {
	}
}
