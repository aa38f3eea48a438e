/*
 * Facade over the chat layer: it builds outgoing MessageBean rows, stores them through MsgManager
 * and hands them to ImDealing, ImageMsgDealing or AudioMsgDealing for sending, while contact work
 * goes to ContactManager. Many mutating calls wrap their work in MsgUnCallbackTask jobs on
 * PriorityQueueSource, so they return before the database changes. The chat list merges synthetic
 * entries (kefu, secretary, dynamic, greetings, official) with contact rows, sorts them newest
 * first and copies the result into contactCache under lock. Per-user preference keys cache the
 * newest push of each kind as Gson JSON, or "-1" when there is none. The remove and delete methods
 * rewrite those keys after changing the database.
 */
package com.bralefen.imchat.api;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.GarbageBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.ShareImgBean;
import com.bralefen.imchat.dealing.AudioMsgDealing;
import com.bralefen.imchat.dealing.ImDealing;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.model.OfficalMessageEntry;
import com.bralefen.main.message.chatlist.DraftBean;
import com.bralefen.main.message.chatlist.MessageContactBean;
import com.bralefen.main.message.chatlist.SayHelloUIbean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.main.message.sayhello.PushSayHelloManager;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.push.PushFollowerManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushDatePlayBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.R;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that also implements MsgReceiveSendListener; it relays each received and
 * sent event to the one listener registered through setListener, if that listener is still
 * reachable.
 */
public class ImApi implements MsgReceiveSendListener {
    private static ImApi instance;
    /**
     * Held weakly so this singleton does not keep a registered screen alive; once the listener is
     * garbage-collected, events are dropped silently.
     */
    private WeakReference<MsgReceiveSendListener> listenerRef;
    /**
     * Empty array used only as a monitor; every read and write of contactCache in this class
     * happens inside synchronized (lock), and the field is public, so other code can take the same
     * monitor.
     */
    public byte[] lock = new byte[0];
    /**
     * Last list built by getRecentSessionList or getTextSessions, replaced as a whole under lock;
     * getCachedContacts hands out copies of it.
     */
    private List<MessageContactBean> contactCache;

    private ImApi() {
        contactCache = new ArrayList();
    }

    /**
     * Lazy creation under the class monitor; the monitor is taken on every call, not only the
     * first, so two threads can never create two instances.
     */
    public static ImApi getInstance() {
        synchronized (ImApi.class) {
            if (instance == null) {
                instance = new ImApi();
            }
        }
        return instance;
    }

    /**
     * Returns null both when no listener was registered and when the weakly held one has been
     * collected.
     */
    private MsgReceiveSendListener getListener() {
        if (listenerRef == null) {
            return null;
        }
        return listenerRef.get();
    }

    /**
     * Null unregisters; a new listener replaces the previous one rather than being added next to
     * it.
     */
    public void setListener(MsgReceiveSendListener listener) {
        if (listener == null) {
            listenerRef = null;
        } else {
            listenerRef = new WeakReference<>(listener);
        }
    }

    /**
     * Forwarded only while a listener is reachable; otherwise the received message is ignored
     * here.
     */
    @Override
    public void onMessageReceived(MessageBean messageBean) {
        MsgReceiveSendListener listener = getListener();
        if (listener == null) {
            return;
        }
        listener.onMessageReceived(messageBean);
    }

    /**
     * Same relay rule as onMessageReceived, for messages that finished sending.
     */
    @Override
    public void onMessageSent(MessageBean messageBean) {
        MsgReceiveSendListener listener = getListener();
        if (listener == null) {
            return;
        }
        listener.onMessageSent(messageBean);
    }

    /**
     * Builds an outgoing, already-read message owned by the current user, without saving it. For
     * types 5 and 17 the caller's content moves into textjson and the visible content becomes
     * ImConst.videoCallText. For type 6 it moves into textjson with ImConst.imageMessageText
     * shown. Every other type keeps content as given, and status is stored exactly as passed.
     */
    public MessageBean buildMessage(String text, String uid, String content, int type, String url1, String url2, int status) {
        MessageBean bean = new MessageBean();
        bean.setRead(true);
        bean.setUid(uid);
        if (type == 5 || type == 17) {
            bean.setTextjson(content);
            bean.setContent(ImConst.videoCallText);

        } else if (type == 6) {
            bean.setTextjson(content);
            bean.setContent(ImConst.imageMessageText);
        } else {
            bean.setContent(content);
        }
        bean.setOutgoing(true);
        bean.setType(type);
        bean.setUrl1(url1);
        bean.setUrl2(url2);
        bean.setStatus(status);
        bean.setOwner(UserUtilsLite.getUserId());
        return bean;
    }

    /**
     * Builds an outgoing message that already has server ids (messageid, traceid, seqid) and a
     * mode; nothing is saved. time arrives in seconds and is stored in milliseconds, e.g. 1200
     * becomes 1200000, and status is fixed at 1 regardless of the arguments.
     */
    public MessageBean buildMessageWithMode(String uid, String content, int type, int subtype, String url1, String url2, int mode, String messageId, String traceId, String seqId, long time) {
        MessageBean bean = new MessageBean();
        bean.setRead(true);
        bean.setUid(uid);
        bean.setContent(content);
        bean.setOutgoing(true);
        bean.setType(type);
        bean.setSubtype(subtype);
        bean.setUrl1(url1);
        bean.setUrl2(url2);
        bean.setMode(mode);
        bean.setTraceid(traceId);
        bean.setMessageid(messageId);
        bean.setSeqid(seqId);
        bean.setDate(time * 1000L);
        bean.setStatus(1);
        bean.setOwner(UserUtilsLite.getUserId());
        return bean;
    }

    /**
     * buildMessage with status 6.
     */
    public MessageBean buildTextMessage(String text, String uid, String content, int type, String url1, String url2) {
        MessageBean bean = buildMessage(text, uid, content, type, url1, url2, 6);
        return bean;
    }

    /**
     * buildMessage with status 0; sendMessage, sendMessageInternal, saveDraft and sendGiftFeed all
     * start from this.
     */
    public MessageBean buildOutgoingMessage(String text, String uid, String content, int type, String url1, String url2) {
        MessageBean bean = buildMessage(text, uid, content, type, url1, url2, 0);
        return bean;
    }

    /**
     * Saves, without sending, an outgoing status-0 message whose type is seq, with sdp in url1,
     * referenceId in url2 and ImConst.videoCallText as content; the row returned by
     * MsgManager.saveMessage is handed back.
     */
    public MessageBean buildQuoteMessage(String uid, String referenceId, int seq, String sdp, String referenceDate) {
        MessageBean bean = buildOutgoingMessage("", uid, ImConst.videoCallText, seq, sdp, referenceId);
        MessageBean savedMessage = MsgManager.getInstance().saveMessage(bean);
        return savedMessage;
    }

    /**
     * Saves, without sending, a status-6 message whose visible content is ImConst.shareLinkText,
     * while the caller's content goes into url2 and url1 is kept.
     */
    public MessageBean buildLinkMessage(String uid, String content, int type, String url1, String url2) {
        MessageBean bean = buildTextMessage("", uid, ImConst.shareLinkText, type, url1, content);
        MessageBean savedMessage = MsgManager.getInstance().saveMessage(bean);
        return savedMessage;
    }

    /**
     * Queued: deletes message conversationId and moves the contact's summary to message groupId,
     * then drops the contact if nothing is left.
     */
    public void deleteAndReplaceMessage(final int conversationId, final int groupId) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                // Both rows are read before the delete, because after it the uid of conversationId
                // could no longer be found for the empty-session check.
                MessageBean targetBean = getMessageById(conversationId);
                MessageBean referenceMsg = getMessageById(groupId);
                // When groupId does not exist, a placeholder with date 0, null content, id 0 and
                // status 0 is used, so the contact summary is emptied. Its uid comes from the
                // deleted message, or "" when that is missing too.
                if (referenceMsg == null) {
                    referenceMsg = new MessageBean();
                    referenceMsg.setDate(0L);
                    referenceMsg.setContent(null);
                    referenceMsg.setId(0);
                    referenceMsg.setUid(targetBean != null ? targetBean.getUid() : "");
                    referenceMsg.setStatus(0);
                }
                // The contact is updated before the row is deleted, and deleteSessionIfEmpty runs
                // last so it counts only what remains.
                ContactManager.getInstance().replenishDelMsgToContact(referenceMsg);
                MsgManager.getInstance().deleteMessageById(conversationId);
                if (targetBean != null) {
                    deleteSessionIfEmpty(targetBean.getUid());
                }
            }
        });
    }

    /**
     * Queued: deletes one message and, if it was the last for its uid, removes the contact and its
     * recent entry as well; a missing id only runs the delete.
     */
    public void deleteMessageAndContact(final int conversationId) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MessageBean bean = getMessageById(conversationId);
                MsgManager.getInstance().deleteMessageById(conversationId);
                if (bean != null) {
                    deleteSessionIfEmpty(bean.getUid());
                }
            }
        });
    }

    /**
     * Share message with default status 1.
     */
    public MessageBean buildShareMessage(String text, String uid, String content, int type, String url1, String url2, ShareImgBean shareImgBean) {

        return buildShareMessageWithExtras(text, uid, content, type, url1, url2, 1, shareImgBean);
    }

    /**
     * Same type handling as buildMessage, plus the share fields copied from shareImgBean, which is
     * dereferenced without a null check. Its subtype is stored in seqid. Nothing is saved here.
     */
    public MessageBean buildShareMessageWithExtras(String text, String uid, String content, int type, String url1, String url2, int status, ShareImgBean shareImgBean) {
        MessageBean bean = new MessageBean();
        bean.setRead(true);
        bean.setUid(uid);
        if (type == 5 || type == 17) {
            bean.setTextjson(content);
            bean.setContent(ImConst.videoCallText);

        } else if (type == 6) {
            bean.setTextjson(content);
            bean.setContent(ImConst.imageMessageText);
        } else {
            bean.setContent(content);
        }
        bean.setOutgoing(true);
        bean.setType(type);
        bean.setUrl1(url1);
        bean.setUrl2(url2);
        bean.setStatus(status);
        bean.setOwner(UserUtilsLite.getUserId());
        bean.setImRecevierID(shareImgBean.getImRecevierID());
        bean.setQhRecevierID(shareImgBean.getQhRecevierID());
        bean.setImNum(shareImgBean.getImNum());
        bean.setQhNum(shareImgBean.getQhNum());
        bean.setIconPath(shareImgBean.getIconPath());
        bean.setSeqid(shareImgBean.getSubtype());
        bean.setIsImgShare(shareImgBean.isImgShare());
        bean.setFrom(shareImgBean.getFrom());
        return bean;
    }

    /**
     * Writes the whole bean synchronously through MsgManager and returns the same instance.
     */
    public MessageBean updateMessage(MessageBean messageBean) {
        MsgManager.getInstance().updateMessage(messageBean);
        return messageBean;
    }

    /**
     * Saves, without sending, an outgoing read record for user from: type 1701 when isImage,
     * otherwise 501, with messageid as content and the date argument in url2. The row's own date
     * is the estimated server time from getServerTime.
     */
    public MessageBean saveShareMessage(String from, String messageid, String date, boolean isImage) {
        MessageBean bean = new MessageBean();
        bean.setUid(from);
        bean.setContent(messageid);
        bean.setDate(getServerTime());
        bean.setType(isImage ? 1701 : 501);
        bean.setUrl1("");
        bean.setUrl2(date);
        bean.setOutgoing(true);
        bean.setRead(true);
        bean.setOwner(UserUtilsLite.getUserId());
        bean.setStatus(1);
        MessageBean messageBean = MsgManager.getInstance().saveMessage(bean);
        return messageBean;
    }

    /**
     * Saves, without sending, an incoming, already-read type-101 row for user from, with
     * targetidentity as content and getServerTime as its date.
     */
    public MessageBean saveSecretAck(String from, String targetidentity) {
        MessageBean messageBean = new MessageBean();
        messageBean.setUid(from);
        messageBean.setContent(targetidentity);
        messageBean.setDate(getServerTime());
        messageBean.setType(101);
        messageBean.setUrl1("");
        messageBean.setUrl2("");
        messageBean.setOutgoing(false);
        messageBean.setRead(true);
        messageBean.setOwner(UserUtilsLite.getUserId());
        messageBean.setStatus(1);
        messageBean = MsgManager.getInstance().saveMessage(messageBean);
        return messageBean;
    }


    public MessageBean saveGiftMessage(MessageBean buildGiftMsg) {
        // An incoming type-6 message still at isShowGift 0 is switched to 1 before
        // saveIncomingMessage stores it; any other message, and null, passes through unchanged.
        if (buildGiftMsg!=null&&buildGiftMsg.getType() == 6&&!buildGiftMsg.isOutgoing()&&buildGiftMsg.getIsShowGift()==0) {
            buildGiftMsg.setIsShowGift(1);
        }
        MessageBean savedMessage = MsgManager.getInstance().saveIncomingMessage(buildGiftMsg);
        return savedMessage;
    }

    public MessageBean saveMessageRecord(MessageBean bean) {
        MessageBean savedMessage = MsgManager.getInstance().saveMessage(bean);
        return savedMessage;
    }

    public ContactBean getContact(String uid) {
        ContactBean contact = ContactManager.getInstance().findContactByUserId(uid);
        return contact;
    }

    /**
     * The flags are passed on unchanged to saveReceiveContact, which decides what they do.
     */
    public void saveContactWithMessage(ContactBean contactBean, MessageBean messageBean, boolean b, boolean needRecentUpdate) {
        ContactManager.getInstance().saveReceiveContact(contactBean, messageBean, b, needRecentUpdate);
    }

    /**
     * Each of these six setters writes the per-user key that the matching getter below reads, e.g.
     * "unFocusMessageStick" followed by the current user id, so each account keeps its own
     * setting.
     */
    public void updateUnFocusStick(boolean stick, long stickTime) {
        String key = "unFocusMessageStick" + UserUtilsLite.getUserId();
        saveStickInfo(key, stick, stickTime);
    }

    public void updateSecretaryStick(boolean stick, long stickTime) {
        String key = "secretaryMessageStick" + UserUtilsLite.getUserId();
        saveStickInfo(key, stick, stickTime);
    }

    public void updateDynamicStick(boolean stick, long stickTime) {
        String key = "dynamicMessageStick" + UserUtilsLite.getUserId();
        saveStickInfo(key, stick, stickTime);
    }

    public void updateAccostStick(boolean stick, long stickTime) {
        String key = "accostMessageStick" + UserUtilsLite.getUserId();
        saveStickInfo(key, stick, stickTime);
    }

    public void updateOfficeStick(boolean stick, long stickTime) {
        String key = "officeMessageStick" + UserUtilsLite.getUserId();
        saveStickInfo(key, stick, stickTime);
    }

    public void updateSayHelloStick(boolean stick, long stickTime) {
        String key = "sayHelloMessageStick" + UserUtilsLite.getUserId();
        saveStickInfo(key, stick, stickTime);
    }

    /**
     * stick true stores {"stick":true,"stickTime":stickTime} under key; false removes the key. The
     * session builders then read the JSON and copy stick and stickTime onto their entry.
     */
    public void saveStickInfo(String key, boolean stick, long stickTime) {
        if (stick) {
            try {
                JSONObject json = new JSONObject();
                json.put("stick", stick);
                json.put("stickTime", stickTime);
                PreferenceManagerLite.putStringPref(key, json.toString());
            } catch (JSONException e) {
                // A JSONException leaves the previous preference value untouched.
                e.printStackTrace();
            }

        } else {
            PreferenceManagerLite.removePref(key);
        }

    }

    /**
     * Runs on the calling thread: saves an outgoing status-0 row and passes the saved row to
     * ImDealing.sendTextMessage.
     */
    protected void sendMessage(String uid, String content, int type, String url1, String url2) {
        MessageBean bean = buildOutgoingMessage("", uid, content, type, url1, url2);
        MessageBean savedMessage = MsgManager.getInstance().saveMessage(bean);
        ImDealing.getInstance().sendTextMessage(savedMessage);
    }

    /**
     * Queued type-8 send with empty urls, flag false and no callback.
     */
    public void sendAckMessage(final String uid, final String content) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                sendMessageInternal(uid, content, 8, "", "", false, null);
            }
        });
    }

    /**
     * Type-1 text sent on the calling thread, unlike sendMessageWithCallback, which queues the
     * work.
     */
    public void sendTextMessage(String uid, String content) {
        sendMessage(uid, content, 1, "", "");
    }

    /**
     * Splits users into chunks of at most 30 uids and makes one batch request per chunk; null or
     * empty input sends nothing.
     */
    public void batchSendSecretAck(List<String> users, final String content) {
        if (users == null || users.size() == 0) {
            return;
        }
        // uids are sent in groups of 30, comma separated
        final int perCount = 30;
        int size = users.size();
        // Ceiling division: 65 users give 65 / 30 = 2 plus 1 for the remainder 5, so three groups
        // of 30, 30 and 5.
        int group = (size / perCount) + (size % perCount == 0 ? 0 : 1);
        for (int i = 0; i < group; i++) {
            StringBuffer buffer = new StringBuffer();
            for (int j = 0; j < perCount; j++) {
                int index = perCount * i + j;
                if (index < size) {
                    String uid = users.get(index);
                    buffer.append(uid);
                    // A comma follows every uid except the last of the whole list and the 30th of
                    // a chunk, so no group string starts or ends with a comma, e.g. "a,b,c".
                    if (!(index == size - 1 || j == perCount - 1)) {
                        buffer.append(",");
                    }
                }

            }
            final String uids = buffer.toString();
            batchSendSecretAckInner(uids, content);
        }
    }

    /**
     * The uid field carries the comma-joined uids of one chunk. The message is not saved, and
     * seqid is the current user id, a bar and the estimated server time in milliseconds.
     */
    public void batchSendSecretAckInner(String uids, String content) {
        MessageBean bean = new MessageBean();
        bean.setUid(uids);
        bean.setContent(content);
        bean.setType(1);
        bean.setUrl1("");
        bean.setUrl2("");
        bean.setSeqid(UserUtilsLite.getUserId() + "|" + getServerTime());
        ImDealing.getInstance().batchSendSecretAck(bean);
    }


    /**
     * Saves the message, then sends the saved row through ImDealing.sendMessageWithCallback with
     * flag and callback passed on. Every caller in this class runs it inside a queued task.
     */
    protected void sendMessageInternal(String uid, String content, int type, String url1, String url2, boolean flag, ImDealing.SendMessageCallback callback) {
        MessageBean bean = buildOutgoingMessage("", uid, content, type, url1, url2);
        MessageBean savedMessage;
        // A type-7 message is stored as type 1 with recallExpire -1, and only the returned
        // in-memory bean is switched back to 7. The database row therefore carries type 1 while
        // the message handed to ImDealing carries type 7.
        if (type == 7) {
            bean.setType(1);
            bean.setRecallExpire(-1L);
            savedMessage = MsgManager.getInstance().saveMessage(bean);
            savedMessage.setType(7);
        } else {
            savedMessage = MsgManager.getInstance().saveMessage(bean);
        }
        ImDealing.getInstance().sendMessageWithCallback(savedMessage, flag, callback);
    }

    /**
     * Reports whether ImDealing is still loading friends.
     */
    public boolean isDealing() {
        return ImDealing.getInstance().isLoadingFriends();
    }

    public void setContactsSource(List<ContactBean> contacts, String source) {
        ContactManager.getInstance().syncContacts(contacts, source);
    }

    /**
     * Builds the chat list. The kefu, secretary and dynamic entries are added only when
     * secretModel, the greeting entry whenever it exists, and the official entry when
     * showOfficial. After them come either recent contacts (accost false) or related contacts plus
     * the latest stranger (accost true). Everything is sorted newest first and copied into
     * contactCache.
     */
    public List<MessageContactBean> getRecentSessionList(boolean secretModel, boolean showOfficial, boolean showSystemMsg, String selection, boolean accost) {
        List<MessageContactBean> sessionList = new ArrayList<>();
        long now = System.currentTimeMillis();
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySessionList--starttime:" + now);

        //add kefu msg
        if (secretModel) {
            // The kefu entry's time is Long.MAX_VALUE, so the descending sort places it first;
            // being added first, it also stays ahead of any tie under the stable sort.
            MessageContactBean kefuBean = buildKefuContact();
            sessionList.add(kefuBean);
            MessageContactBean secretaryUIbean = buildSecretaryContact();
            if (secretaryUIbean != null) {
                // A stored stick setting overrides the entry's defaults; without one the builder's
                // values stay.
                JSONObject secretaryJson = getSecretaryStick();
                if (secretaryJson != null) {
                    secretaryUIbean.isStick = secretaryJson.optBoolean("stick");
                    secretaryUIbean.stickTime = secretaryJson.optLong("stickTime");
                }
                sessionList.add(secretaryUIbean);
            }
            MessageContactBean dynamicUIbean = buildDynamicContact();
            if (dynamicUIbean != null) {
                JSONObject dynamicJson = getDynamicStick();
                if (dynamicJson != null) {
                    dynamicUIbean.isStick = dynamicJson.optBoolean("stick");
                    dynamicUIbean.stickTime = dynamicJson.optLong("stickTime");
                }
                sessionList.add(dynamicUIbean);
            }
        }
        MessageContactBean sayHelloBean = buildSayHelloContact();
        if (sayHelloBean != null) {
            JSONObject sayhelloJson = getSayHelloStick();
            if (sayhelloJson != null) {
                sayHelloBean.isStick = sayhelloJson.optBoolean("stick");
                sayHelloBean.stickTime = sayhelloJson.optLong("stickTime");
            }
            sessionList.add(sayHelloBean);
        }
        if (showOfficial) {
            MessageContactBean lastestOfficialContact = buildOfficialContact();
            if (lastestOfficialContact != null) {
                JSONObject officeJson = getOfficeStick();
                if (officeJson != null) {
                    lastestOfficialContact.isStick = officeJson.optBoolean("stick");
                    lastestOfficialContact.stickTime = officeJson.optLong("stickTime");
                }
                LogManagerLite.getInstance().debug("findlastbean--lastOfficialtype: " + lastestOfficialContact.type + " lastOfficialtime: " + lastestOfficialContact.time);
                sessionList.add(lastestOfficialContact);
            }
        }
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySessionList--PUSH--costtime:" + (System.currentTimeMillis() - now) + " ms");
        if (!accost) {
            // An empty extra query means no additional SQL condition on the recent contacts.
            List<MessageContactBean> sessionBeanList = buildSessionBeans(showSystemMsg, "");
            if (sessionBeanList != null && sessionBeanList.size() > 0) {
                sessionList.addAll(sessionBeanList);
            }
        } else {
            List<MessageContactBean> sessionBeanList = buildAllContactBeans(showSystemMsg);
            if (sessionBeanList != null && sessionBeanList.size() > 0) {
                sessionList.addAll(sessionBeanList);
            }

        }
        // Descending by time. Collections.sort is stable, so entries with equal time keep the
        // order in which they were added above.
        Comparator<MessageContactBean> comparator = new Comparator<MessageContactBean>() {
            @Override
            public int compare(MessageContactBean messageBean, MessageContactBean messageBean2) {
                if (messageBean.time < messageBean2.time) {
                    return 1;
                } else if (messageBean.time > messageBean2.time) {
                    return -1;
                }
                return 0;
            }
        };
        Collections.sort(sessionList, comparator);
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySessionList--costtime:" + (System.currentTimeMillis() - now) + " ms");
        // The cache is filled only after sorting and under lock, so getCachedContacts never copies
        // a half-built list.
        if (contactCache != null) {
            synchronized (lock) {
                contactCache.clear();
                contactCache.addAll(sessionList);
            }
        }
        return sessionList;
    }

    /**
     * Like getRecentSessionList but limited to the secretary entry (showSecretary), the official
     * entry (showOfficial) and contacts matching systemGroup=1, with system and official contacts
     * merged in by buildSessionBeans. contactCache is left unchanged.
     */
    public List<MessageContactBean> getRecentSystemSessionList(boolean showSecretary, boolean showOfficial, boolean showSystemMsg) {
        List<MessageContactBean> sessionList = new ArrayList<>();
        long now = System.currentTimeMillis();
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySystemSessionList--starttime:" + now);
        if (showSecretary) {
            MessageContactBean secretaryUIbean = buildSecretaryContact();
            if (secretaryUIbean != null) {
                JSONObject secretaryJson = getSecretaryStick();
                if (secretaryJson != null) {
                    secretaryUIbean.isStick = secretaryJson.optBoolean("stick");
                    secretaryUIbean.stickTime = secretaryJson.optLong("stickTime");
                }
                sessionList.add(secretaryUIbean);
            }
        }
        if (showOfficial) {
            MessageContactBean lastestOfficialContact = buildOfficialContact();
            if (lastestOfficialContact != null) {
                JSONObject officeJson = getOfficeStick();
                if (officeJson != null) {
                    lastestOfficialContact.isStick = officeJson.optBoolean("stick");
                    lastestOfficialContact.stickTime = officeJson.optLong("stickTime");
                }
                LogManagerLite.getInstance().debug("findlastbean--lastOfficialtype: " + lastestOfficialContact.type + " lastOfficialtime: " + lastestOfficialContact.time);
                sessionList.add(lastestOfficialContact);
            }
        }
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySystemSessionList--PUSH--costtime:" + (System.currentTimeMillis() - now) + " ms");
        List<MessageContactBean> sessionBeanList = buildSessionBeans(showSystemMsg, " and systemGroup=1");
        if (sessionBeanList != null && sessionBeanList.size() > 0) {
            sessionList.addAll(sessionBeanList);
        }
        Comparator<MessageContactBean> comparator = new Comparator<MessageContactBean>() {
            @Override
            public int compare(MessageContactBean lhs, MessageContactBean rhs) {
                if (lhs.time < rhs.time) {
                    return 1;
                } else if (lhs.time > rhs.time) {
                    return -1;
                }
                return 0;
            }
        };
        Collections.sort(sessionList, comparator);
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySessionList--costtime:" + (System.currentTimeMillis() - now) + " ms");
        return sessionList;
    }

    /**
     * Snapshot copied under lock; callers may change the returned list without touching the cache.
     */
    public List<MessageContactBean> getCachedContacts() {
        synchronized (lock) {
            List<MessageContactBean> result = new ArrayList<>(contactCache);
            return result;
        }

    }

    /**
     * Empties the cache under lock; the contacts themselves stay in the database.
     */
    public void clearContactBeans() {
        if (contactCache != null) {
            synchronized (lock) {
                contactCache.clear();
            }
        }
    }

    /**
     * Turns contact rows into list entries. extraQuery is passed to ContactManager's
     * recent-contact query, and when it contains systemGroup=1 the system and official contacts
     * are merged in. getLastCachedContact is appended in every case.
     */
    private List<MessageContactBean> buildSessionBeans(boolean showSystemMsg, String extraQuery) {
        List<MessageContactBean> data = new ArrayList<>();
        List<ContactBean> friends = ContactManager.getInstance().findRecentlyContacts(extraQuery);
        if (extraQuery != null && extraQuery.contains("systemGroup=1")) {
            // HashSet.add returns false for a user id already present, so a contact returned by
            // both queries is added once.
            HashSet<String> mentionSet = new HashSet<>();
            for (int i = 0; i < friends.size(); i++) {
                mentionSet.add(friends.get(i).getUserid());
            }
            List<ContactBean> mentionFriends = ContactManager.getInstance().findSystemAndOfficialContacts();
            for (int i = 0; i < mentionFriends.size(); i++) {
                boolean notExist = mentionSet.add(mentionFriends.get(i).getUserid());
                if (notExist) {
                    friends.add(mentionFriends.get(i));
                }
            }
        }
        // No duplicate check here: the cached contact is appended even if the query already
        // returned it.
        ContactBean friendsPending = ContactManager.getInstance().getLastCachedContact();
        if (friendsPending != null) {
            friends.add(friendsPending);
        }
        for (ContactBean contact : friends) {
            MessageContactBean bean = new MessageContactBean();
            bean.contactBean = contact;
            // other holds the author JSON; a parse failure only leaves auchorBean null and the
            // entry is still added.
            String other = contact.getOther();
            if (!android.text.TextUtils.isEmpty(other)) {
                try {
                    bean.auchorBean = JSONUtils.fromJson(AuchorBean.class, other);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bean.isStick = contact.isStick();
            bean.stickTime = contact.getStickTime();
            bean.time = contact.getDatetime();
            bean.unReadNum = (int) contact.getUnreadCount();
            // First match wins: contact type 7 becomes entry type 6 and is skipped unless
            // showSystemMsg; accostStatus 1 becomes 12; replied, followed, exposed or official
            // becomes 1; anything else is treated as a stranger row.
            if (contact.getType() == 7) {
                if (!showSystemMsg) {
                    continue;
                }
                bean.type = 6;
            } else if (contact.getAccostStatus() == 1) {
                bean.type = 12;
                // The shared accost stick setting replaces the contact's own stick fields whenever
                // it exists.
                JSONObject messageStickJson = getAccostStick();
                if (messageStickJson != null) {
                    bean.isStick = messageStickJson.optBoolean("stick");
                    bean.stickTime = messageStickJson.optLong("stickTime");
                }
            } else if (contact.isReplied() || contact.followed || contact.isExposed() || contact.isOfficial()) {
                bean.type = 1;
            } else {
                // A stranger row shows the unread total of all strangers rather than its own
                // count. In the systemGroup query it is typed 1; otherwise it is typed 5 and takes
                // the shared unfocus stick setting.
                bean.unReadNum = getInstance().getContactUnreadTotal();
                if (extraQuery != null && extraQuery.contains("systemGroup=1")) {
                    bean.type = 1;
                } else {
                    bean.type = 5;
                }
                JSONObject messageStickJson = getUnFocusMessageStick();
                if (messageStickJson != null) {
                    bean.isStick = messageStickJson.optBoolean("stick");
                    bean.stickTime = messageStickJson.optLong("stickTime");
                }
            }
            data.add(bean);
        }
        return data;
    }

    /**
     * Reads the preference at key and parses it as JSON; text that fails to parse yields null
     * after the JSONException is logged.
     */
    @Nullable
    public static JSONObject getStickJson(String key) {
        String json = PreferenceManagerLite.getStringPref(key);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Nullable
    public static JSONObject getUnFocusMessageStick() {
        String key = "unFocusMessageStick" + UserUtilsLite.getUserId();
        return getStickJson(key);
    }

    public static JSONObject getSecretaryStick() {
        String key = "secretaryMessageStick" + UserUtilsLite.getUserId();
        return getStickJson(key);
    }


    public JSONObject getDynamicStick() {
        String key = "dynamicMessageStick" + UserUtilsLite.getUserId();
        return getStickJson(key);
    }

    public JSONObject getOfficeStick() {
        String key = "officeMessageStick" + UserUtilsLite.getUserId();
        return getStickJson(key);
    }

    @Nullable
    public static JSONObject getAccostStick() {
        String key = "accostMessageStick" + UserUtilsLite.getUserId();
        return getStickJson(key);
    }

    @Nullable
    public JSONObject getSayHelloStick() {
        String key = "sayHelloMessageStick" + UserUtilsLite.getUserId();
        return getStickJson(key);
    }

    /**
     * An empty uid is ignored; otherwise isExposed is passed to notifyUserFollowedChanged.
     */
    public void setContactExposed(String uid, boolean isExposed) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ContactManager.getInstance().notifyUserFollowedChanged(uid, isExposed);
    }

    /**
     * Signals only that the check finished; the result itself goes to ContactManager, not to this
     * callback.
     */
    public interface OnCheckIsFriendCallback {
        void onResult();
    }

    /**
     * Asks the server whether fids are friends and, if the answer says so, queues
     * notifyUserIsFriend. Empty fids return at once, without a request or a callback.
     */
    public void checkIsFriend(String fids, final OnCheckIsFriendCallback callback) {
        if (TextUtils.isEmpty(fids)) {
            return;
        }
        ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {
            private String uid;

            // Lets the anonymous listener carry fids. It returns the same listener so it can be
            // chained onto the constructor below.
            public ModelRequestListener withUid(String uid) {
                this.uid = uid;
                return this;
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
                // With no body or no data this returns before the try, so the finally block does
                // not run and callback is not called on this path.
                if (baseBean == null || baseBean.data == null) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(baseBean.data);
                    // getJSONObject throws when "friends" is missing; the catch logs it and the
                    // finally still notifies callback.
                    JSONObject jsonObject = object.getJSONObject("friends");
                    if (jsonObject != null) {
                        // The whole fids string is the key looked up, e.g. fids "123" reads
                        // friends["123"]; a missing or non-boolean value counts as false.
                        boolean value = jsonObject.optBoolean(uid, false);
                        if (value) {
                            // The contact update is moved onto the message queue instead of
                            // running on the network callback thread.
                            PriorityQueueSource.submit(new MsgUnCallbackTask() {
                                @Override
                                public void asyncInvoke() {
                                    ContactManager.getInstance().notifyUserIsFriend(uid);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                if (callback != null) {
                    callback.onResult();
                }
            }

            // No work here; onAsyncResponse handles the response.
            @Override
            public void onResponse(BaseBean baseBean) {
            }
        }.withUid(fids);
        HttpRequest request = new ModelRequest<BaseBean>(HttpConstant.USER.CHECK_FRIENDS, requestListener);
        request.addGetParameter("fids", fids);
        HttpClient.executeAsync(request);
    }

    /**
     * Same classification as buildSessionBeans without an extra query or the system merge. The
     * sources are related contacts, getLastCachedContact and the latest stranger contact. Every
     * stranger row is typed 5 and shows the total stranger unread count, without the unfocus stick
     * override.
     */
    private List<MessageContactBean> buildAllContactBeans(boolean showSystemMsg) {
        List<MessageContactBean> data = new ArrayList<>();
        List<ContactBean> friends = ContactManager.getInstance().findRelatedContacts();
        ContactBean friendsPending = ContactManager.getInstance().getLastCachedContact();
        if (friendsPending != null) {
            friends.add(friendsPending);
        }
        ContactBean stranger = ContactManager.getInstance().findLatestStrangerContact();
        if (stranger != null) {
            friends.add(stranger);
        }
        for (ContactBean contact : friends) {
            MessageContactBean bean = new MessageContactBean();
            bean.contactBean = contact;
            String other = contact.getOther();
            if (!android.text.TextUtils.isEmpty(other)) {
                try {
                    bean.auchorBean = JSONUtils.fromJson(AuchorBean.class, other);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bean.isStick = contact.isStick();
            bean.stickTime = contact.getStickTime();
            bean.time = contact.getDatetime();
            bean.unReadNum = (int) contact.getUnreadCount();
            if (contact.getType() == 7) {
                if (!showSystemMsg) {
                    continue;
                }
                bean.type = 6;
            } else if (contact.getAccostStatus() == 1) {
                bean.type = 12;
                JSONObject messageStickJson = getAccostStick();
                if (messageStickJson != null) {
                    bean.isStick = messageStickJson.optBoolean("stick");
                    bean.stickTime = messageStickJson.optLong("stickTime");
                }
            } else if (contact.isReplied() || contact.followed || contact.isExposed() || contact.isOfficial()) {
                bean.type = 1;
            } else {
                bean.unReadNum = getInstance().getContactUnreadTotal();
                bean.type = 5;
            }
            data.add(bean);
        }
        return data;
    }

    /**
     * Keeps only type-1 entries from the recent contacts, sorted newest first, and replaces
     * contactCache with them. secretAckOn is passed as showSystemMsg, but type-7 contacts become
     * type 6 and are filtered out here either way.
     */
    public List<MessageContactBean> getTextSessions(boolean secretAckOn) {
        List<MessageContactBean> sessionList = new ArrayList<>();
        long now = System.currentTimeMillis();
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySessionList--starttime:" + now);
        List<MessageContactBean> contactBeanList = buildSessionBeans(secretAckOn, "");
        if (contactBeanList != null && contactBeanList.size() > 0) {
            for (MessageContactBean bean : contactBeanList) {
                if (bean.type == 1) {
                    sessionList.add(bean);
                }
            }
        }
        Comparator<MessageContactBean> comparator = new Comparator<MessageContactBean>() {
            @Override
            public int compare(MessageContactBean lhs, MessageContactBean rhs) {
                if (lhs.time < rhs.time) {
                    return 1;
                } else if (lhs.time > rhs.time) {
                    return -1;
                }
                return 0;
            }
        };
        Collections.sort(sessionList, comparator);
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySessionList--costtime:" + (System.currentTimeMillis() - now) + " ms");
        if (contactCache != null) {
            synchronized (lock) {
                contactCache.clear();
                contactCache.addAll(sessionList);
            }
        }
        return sessionList;
    }

    /**
     * Lists related, non-system contacts that still have unread messages and whose last message is
     * older than seven days. contactCache is not changed.
     */
    public List<MessageContactBean> getRecentSessions() {
        List<MessageContactBean> sessionList = new ArrayList<>();
        long now = System.currentTimeMillis();
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySessionList--starttime:" + now);
        // 7*24*60*60*1000 is 604,800,000, which still fits in an int, so the subtraction from the
        // long time is exact.
        long dayMillis = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
        // The cut-off is concatenated into the SQL condition as a millisecond value compared
        // against datetime.
        List<MessageContactBean> sessionBeanList = buildSessionBeans(false, ContactManager.getInstance().getRelatedCondition() + " and systemGroup=0 and unreadCount>0 and datetime<" + dayMillis);

        if (sessionBeanList != null && sessionBeanList.size() > 0) {
            sessionList.addAll(sessionBeanList);
        }
        Comparator<MessageContactBean> comparator = new Comparator<MessageContactBean>() {
            @Override
            public int compare(MessageContactBean messageBean, MessageContactBean messageBean2) {
                if (messageBean.time < messageBean2.time) {
                    return 1;
                } else if (messageBean.time > messageBean2.time) {
                    return -1;
                }
                return 0;
            }
        };
        Collections.sort(sessionList, comparator);
        LogManagerLite.getInstance().log("ImApi", "--findRecentlySessionList--costtime:" + (System.currentTimeMillis() - now) + " ms");
        return sessionList;
    }

    /**
     * Always returns an entry. Its title is the stored last kefu message, or the kefu_top string
     * when none is stored; the text is kefu_top_content, and unread comes from kefu_unreadnum. All
     * keys are per user.
     */
    @NonNull
    public MessageContactBean buildKefuContact() {
        BasePushMessage bean = new BasePushMessage();
        bean.mText = StringUtilsLite.getString(R.string.kefu_top_content);
        bean.mTitle = PreferenceManagerLite.getStringPrefWithDefault("kefu_last_messagemessage" + UserUtilsLite.getUserId(), StringUtilsLite.getString(R.string.kefu_top));
        bean.mType = 0;
        MessageContactBean uiBean = new MessageContactBean();
        uiBean.type = 4;
        uiBean.pushBean = bean;
        uiBean.time = Long.MAX_VALUE;
        uiBean.unReadNum = PreferenceManagerLite.getIntPref("kefu_unreadnum" + UserUtilsLite.getUserId(), 0);
        return uiBean;
    }

    /**
     * Null when getLatestSecretaryPush finds nothing. Otherwise it is entry type 2 showing the
     * newest of the five secretary push kinds, with the secretary unread count from
     * PushDataManager.
     */
    public MessageContactBean buildSecretaryContact() {
        BasePushMessage baseuibean = getLatestSecretaryPush();
        if (baseuibean != null) {
            MessageContactBean uibean = new MessageContactBean();
            uibean.type = 2;
            uibean.pushBean = baseuibean;
            uibean.systemMsg = true;
            uibean.systemTitle = AppEnvLite.getContext().getResources().getString(R.string.like);
            uibean.systemContent = "bralefen_secretary";
            // For example 1234567890 becomes 1234567890000, while a 13-digit millisecond value
            // passes unchanged.
            uibean.time = baseuibean.mTime;
            // times below this value are in seconds
            if (uibean.time < 9999999999L) {
                uibean.time = uibean.time * 1000L;
            }
            uibean.unReadNum = (int) PushDataManager.getInstance().countSecretaryUnread();
            return uibean;
        }
        return null;
    }

    /**
     * Returns the newer of the latest notification (mention false) and the latest comment push, or
     * null if neither exists. Each kind is read from its per-user preference cache. An empty key
     * triggers one database lookup, whose result (or "-1" for none) is written back so later calls
     * skip the database.
     */
    public BasePushMessage getLatestPushMessage() {
        List<BasePushMessage> pushList;
        long now = System.currentTimeMillis();
        LogManagerLite.getInstance().log("ImApi", "--getLastestSecretaryBean--starttime:" + now);
        pushList = new ArrayList<>();

        String notificationststr = PreferenceManagerLite.getStringPref("recentlyNotification" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(notificationststr)) {
            // "-1" records that a lookup already found nothing, so this kind is left out without
            // querying again.
            if (!notificationststr.equals("-1")) {
                PushNotificationBean notificationBean = new Gson().fromJson(notificationststr, PushNotificationBean.class);
                // After Gson parsing, author is rebuilt from the authorJson text.
                notificationBean.author = new Gson().fromJson(notificationBean.authorJson, AuchorBean.class);
                pushList.add(notificationBean);
            }

        } else {
            PushNotificationBean notificationJsonObject1 = getNotificationPush(false);
            if (notificationJsonObject1 != null) {
                // mTime is set from creatime only on the database path; a cached copy keeps the
                // mTime it was stored with.
                notificationJsonObject1.mTime = TimeUtils.parseTime(notificationJsonObject1.creatime);
                pushList.add(notificationJsonObject1);
                PreferenceManagerLite.putStringPref("recentlyNotification" + UserUtilsLite.getUserId(), new Gson().toJson(notificationJsonObject1, PushNotificationBean.class));
            } else {
                PreferenceManagerLite.putStringPref("recentlyNotification" + UserUtilsLite.getUserId(), "-1");
            }
        }

        String commentstr = PreferenceManagerLite.getStringPref("recentlyComment" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(commentstr)) {
            if (!commentstr.equals("-1")) {
                PushCommentBean commentBean = new Gson().fromJson(commentstr, PushCommentBean.class);
                commentBean.author = new Gson().fromJson(commentBean.authorJson, AuchorBean.class);
                pushList.add(commentBean);
            }
        } else {
            PushCommentBean commentBean = getCommentPush();
            if (commentBean != null) {
                commentBean.mTime = TimeUtils.parseTime(commentBean.creatime);
                pushList.add(commentBean);
                PreferenceManagerLite.putStringPref("recentlyComment" + UserUtilsLite.getUserId(), new Gson().toJson(commentBean, PushCommentBean.class));
            } else {
                PreferenceManagerLite.putStringPref("recentlyComment" + UserUtilsLite.getUserId(), "-1");
            }
        }
        if (pushList.size() == 0) {
            return null;
        }

        // Newest mTime first, so index 0 is the most recent of the kinds found.
        Collections.sort(pushList, new Comparator<BasePushMessage>() {
            @Override
            public int compare(BasePushMessage lhs, BasePushMessage rhs) {
                if (lhs.mTime < rhs.mTime) {
                    return 1;
                } else if (lhs.mTime > rhs.mTime) {
                    return -1;
                }
                return 0;
            }
        });
        LogManagerLite.getInstance().log("ImApi", "--getLastestSecretaryBean--costtime:" + (System.currentTimeMillis() - now) + " ms");
        return pushList.get(0);
    }

    /**
     * Same caching scheme as getLatestPushMessage over five kinds, each under its own per-user
     * key: mention notifications, followers, area controller, privilege and date play. Returns the
     * newest, or null when all five are empty or "-1".
     */
    public BasePushMessage getLatestSecretaryPush() {
        List<BasePushMessage> pushList;
        long now = System.currentTimeMillis();
        LogManagerLite.getInstance().log("ImApi", "--getLastestSecretaryBean--starttime:" + now);
        pushList = new ArrayList<>();

        String mentionstr = PreferenceManagerLite.getStringPref("recentlynotification_mention" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(mentionstr)) {
            if (!mentionstr.equals("-1")) {
                PushNotificationBean mentionBean = new Gson().fromJson(mentionstr, PushNotificationBean.class);
                mentionBean.author = new Gson().fromJson(mentionBean.authorJson, AuchorBean.class);
                pushList.add(mentionBean);
            }
        } else {
            PushNotificationBean mentionBean = getNotificationPush(true);
            if (mentionBean != null) {
                mentionBean.mTime = TimeUtils.parseTime(mentionBean.creatime);
                pushList.add(mentionBean);
                PreferenceManagerLite.putStringPref("recentlynotification_mention" + UserUtilsLite.getUserId(), new Gson().toJson(mentionBean, PushNotificationBean.class));
            } else {
                PreferenceManagerLite.putStringPref("recentlynotification_mention" + UserUtilsLite.getUserId(), "-1");
            }
        }

        String followerstr = PreferenceManagerLite.getStringPref("recentlyFollower" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(followerstr)) {
            if (!followerstr.equals("-1")) {
                PushFollowerBean followerBean = new Gson().fromJson(followerstr, PushFollowerBean.class);
                followerBean.user = new Gson().fromJson(followerBean.userJson, AuchorBean.class);
                try {
                    // fromin is the "from" field inside userJson; bad or missing JSON only leaves
                    // fromin unset.
                    followerBean.fromin = new JSONObject(followerBean.userJson).optString("from");
                } catch (Exception e) {
                    // fromin stays unset
                }
                pushList.add(followerBean);
            }
        } else {
            PushFollowerBean followerBean = getFollowerPush();
            if (followerBean != null) {
                followerBean.mTime = TimeUtils.parseTime(followerBean.creatime);
                pushList.add(followerBean);
                PreferenceManagerLite.putStringPref("recentlyFollower" + UserUtilsLite.getUserId(), new Gson().toJson(followerBean, PushFollowerBean.class));
            } else {
                PreferenceManagerLite.putStringPref("recentlyFollower" + UserUtilsLite.getUserId(), "-1");
            }
        }

        String areastr = PreferenceManagerLite.getStringPref("recentlyAreaController" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(areastr)) {
            if (!areastr.equals("-1")) {
                PushAreaControllerBean areaBean = new Gson().fromJson(areastr, PushAreaControllerBean.class);
                areaBean.sender = new Gson().fromJson(areaBean.senderJson, AuchorBean.class);
                pushList.add(areaBean);
            }
        } else {
            PushAreaControllerBean areaBean = getAreaControllerPush();
            if (areaBean != null) {
                areaBean.mTime = TimeUtils.parseTime(areaBean.creatime);
                pushList.add(areaBean);
                PreferenceManagerLite.putStringPref("recentlyAreaController" + UserUtilsLite.getUserId(), new Gson().toJson(areaBean, PushAreaControllerBean.class));
            } else {
                PreferenceManagerLite.putStringPref("recentlyAreaController" + UserUtilsLite.getUserId(), "-1");
            }
        }

        String privilegestr = PreferenceManagerLite.getStringPref("recentlyPrivilege" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(privilegestr)) {
            if (!privilegestr.equals("-1")) {
                PushPrivilegeBean privilegeBean = new Gson().fromJson(privilegestr, PushPrivilegeBean.class);
                privilegeBean.sender = new Gson().fromJson(privilegeBean.senderJson, AuchorBean.class);
                pushList.add(privilegeBean);
            }
        } else {
            PushPrivilegeBean privilegeBean = getPrivilegePush();
            if (privilegeBean != null) {
                privilegeBean.mTime = TimeUtils.parseTime(privilegeBean.creatime);
                pushList.add(privilegeBean);
                PreferenceManagerLite.putStringPref("recentlyPrivilege" + UserUtilsLite.getUserId(), new Gson().toJson(privilegeBean, PushPrivilegeBean.class));
            } else {
                PreferenceManagerLite.putStringPref("recentlyPrivilege" + UserUtilsLite.getUserId(), "-1");
            }
        }

        String dateplaystr = PreferenceManagerLite.getStringPref("recently_dateplay" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(dateplaystr)) {
            if (!dateplaystr.equals("-1")) {
                PushDatePlayBean datePlayBean = new Gson().fromJson(dateplaystr, PushDatePlayBean.class);
                datePlayBean.user = new Gson().fromJson(datePlayBean.userJson, AuchorBean.class);
                try {
                    datePlayBean.fromin = new JSONObject(datePlayBean.userJson).optString("from");
                } catch (Exception e) {
                    // fromin stays unset
                }
                pushList.add(datePlayBean);
            }
        } else {
            PushDatePlayBean datePlayBean = getDatePlayPush();
            if (datePlayBean != null) {
                datePlayBean.mTime = TimeUtils.parseTime(datePlayBean.creatime);
                pushList.add(datePlayBean);
                PreferenceManagerLite.putStringPref("recently_dateplay" + UserUtilsLite.getUserId(), new Gson().toJson(datePlayBean, PushDatePlayBean.class));
            } else {
                PreferenceManagerLite.putStringPref("recently_dateplay" + UserUtilsLite.getUserId(), "-1");
            }
        }
        if (pushList.size() == 0) {
            return null;
        }

        Collections.sort(pushList, new Comparator<BasePushMessage>() {
            @Override
            public int compare(BasePushMessage lhs, BasePushMessage rhs) {
                if (lhs.mTime < rhs.mTime) {
                    return 1;
                } else if (lhs.mTime > rhs.mTime) {
                    return -1;
                }
                return 0;
            }
        });
        LogManagerLite.getInstance().log("ImApi", "--getLastestSecretaryBean--costtime:" + (System.currentTimeMillis() - now) + " ms");
        return pushList.get(0);
    }

    /**
     * Entry type 11 built from getLatestPushMessage, or null when that finds nothing; unread comes
     * from countDynamicUnread.
     */
    public MessageContactBean buildDynamicContact() {
        MessageContactBean uiBean = null;
        BasePushMessage baseuibean = getLatestPushMessage();
        if (baseuibean != null) {
            uiBean = new MessageContactBean();
            uiBean.type = 11;
            uiBean.pushBean = baseuibean;
            uiBean.time = baseuibean.mTime;
            // Same seconds-to-milliseconds rule as buildSecretaryContact.
            if (uiBean.time < 9999999999L) {
                uiBean.time = uiBean.time * 1000L;
            }
            uiBean.systemTitle = "动态消息";
            uiBean.systemContent = "有一条动态消息";
            uiBean.unReadNum = (int) PushDataManager.getInstance().countDynamicUnread();
        }
        return uiBean;
    }

    /**
     * Present only when PushSayHelloManager holds at least one greeting. The unread count is both
     * the badge and part of the text, e.g. 3 gives "有3个小可爱和你打招呼了", and 0 gives the fixed
     * "还没收到打招呼呢".
     */
    @Nullable
    public MessageContactBean buildSayHelloContact() {
        MessageContactBean uiBean = null;
        if (PushSayHelloManager.getInstance().getTotalCount() > 0L) {
            uiBean = new MessageContactBean();
            uiBean.type = 10;
            uiBean.mSayHelloUIbean = new SayHelloUIbean();
            uiBean.mSayHelloUIbean.title = "打招呼";
            uiBean.mSayHelloUIbean.counts = PushSayHelloManager.getInstance().getUnreadCount();
            uiBean.unReadNum = (int) uiBean.mSayHelloUIbean.counts;
            uiBean.time = PushSayHelloManager.getInstance().getLatestTime();
            if (uiBean.mSayHelloUIbean.counts == 0) {
                uiBean.mSayHelloUIbean.content = "还没收到打招呼呢";
            } else {
                uiBean.mSayHelloUIbean.content = "有" + uiBean.mSayHelloUIbean.counts + "个小可爱和你打招呼了";
            }
            uiBean.systemTitle = uiBean.mSayHelloUIbean.title;
            uiBean.systemContent = uiBean.mSayHelloUIbean.content;
        }
        return uiBean;
    }

    /**
     * Entry type 3 from getLatestOfficialPush, with the push's contents as its text and the
     * official unread count; null, with a debug log, when there is no official push.
     */
    @Nullable
    public MessageContactBean buildOfficialContact() {
        MessageContactBean uiBean = null;

        PushOfficialBean baseuibean = getLatestOfficialPush();
        if (baseuibean != null) {
            uiBean = new MessageContactBean();
            uiBean.type = 3;
            uiBean.pushBean = baseuibean;
            uiBean.time = baseuibean.mTime;
            if (uiBean.time < 9999999999L) {
                uiBean.time = uiBean.time * 1000L;
            }
            uiBean.unReadNum = (int) PushDataManager.getInstance().countUnread(PushOfficialBean.class);

            uiBean.systemMsg = true;
            uiBean.systemTitle = AppEnvLite.getContext().getResources().getString(R.string.push_office);
            uiBean.systemContent = baseuibean.contents;
        } else {
            LogManagerLite.getInstance().debug("findlastbean--lastbean is null");
        }
        return uiBean;
    }

    /**
     * Takes the first row of PushDataManager.findAll and converts it before returning; returns
     * null for a null or empty result.
     */
    public PushOfficialBean getLatestOfficialPush() {
        PushOfficialBean temp;
        long now = System.currentTimeMillis();
        LogManagerLite.getInstance().log("ImApi", "--findLatestOfficialMessage--starttime:" + now);
        List<PushOfficialBean> beans = PushDataManager.getInstance().findAll(PushOfficialBean.class);

        if (beans == null || beans.size() == 0) {
            LogManagerLite.getInstance().log("ImApi", "--findLatestOfficialMessage--costtime:" + (System.currentTimeMillis() - now) + " ms");
            return null;
        } else {
            LogManagerLite.getInstance().debug("findlastbean type:" + beans.get(0).mType + "  time:" + beans.get(0).mTime + "  title:" + beans.get(0).title);
            temp = beans.get(0);
            temp.convert();
            return temp;
        }


    }

    /**
     * Loads a page of count official pushes relative to time, marks each read, and returns them as
     * display entries. The read flags are written back in one updateAll call.
     */
    public ArrayList<OfficalMessageEntry> getOfficialMessages(int count, long time) {
        List<PushOfficialBean> beans = PushDataManager.getInstance().findPage(PushOfficialBean.class, true, count, time);
        ArrayList<OfficalMessageEntry> entries = new ArrayList<>();
        if (beans != null && beans.size() != 0) {
            for (PushOfficialBean bean : beans) {
                bean.read = 1;
                bean.convert();
                OfficalMessageEntry entry = new OfficalMessageEntry();
                entry.contents = bean.contents;
                entry.scheme = bean.scheme;
                entry.innertype = bean.innertype;
                entry.mText = bean.mText;
                entry.cover = bean.cover;
                // innertype 1 uses view type 1 and the bean's title; every other innertype uses
                // view type 0 and mTitle.
                if (entry.innertype == 1) {
                    entry.viewType = 1;
                    entry.title = bean.title;
                } else {
                    entry.viewType = 0;
                    entry.title = bean.mTitle;
                }
                entry.status = bean.status;
                entry.showTime = TimeUtils.formatShowTime(bean.mTime);
                // Inserting at index 0 reverses the page, so the last row loaded ends up first.
                entries.add(0, entry);
            }
            // Only reached for a non-empty page; an empty page writes nothing and returns an empty
            // list.
            PushDataManager.getInstance().updateAll(beans);
        }
        return entries;
    }

    /**
     * These getters each convert and return the first row PushDataManager gives for their kind, or
     * null when there is none.
     */
    public PushCommentBean getCommentPush() {

        List<PushCommentBean> commentBeans = PushDataManager.getInstance().findAll(PushCommentBean.class);

        if (commentBeans == null || commentBeans.size() == 0) {
            return null;
        }
        commentBeans.get(0).convert();
        return commentBeans.get(0);
    }

    /**
     * mention selects which notifications findNotifications returns; callers pick the matching
     * preference key with the same flag.
     */
    public PushNotificationBean getNotificationPush(boolean mention) {
        List<PushNotificationBean> notificationBeans = PushDataManager.getInstance().findNotifications(PushNotificationBean.class, mention);

        if (notificationBeans == null || notificationBeans.size() == 0) {
            return null;
        }
        notificationBeans.get(0).convert();
        return notificationBeans.get(0);
    }

    public PushPrivilegeBean getPrivilegePush() {
        List<PushPrivilegeBean> beans = PushDataManager.getInstance().findAll(PushPrivilegeBean.class);

        if (beans != null && beans.size() > 0) {
            beans.get(0).convert();
            return beans.get(0);
        }
        return null;
    }

    public PushFollowerBean getFollowerPush() {
        List<PushFollowerBean> followerBeans = PushDataManager.getInstance().findAll(PushFollowerBean.class);

        if (followerBeans == null || followerBeans.size() == 0) {
            return null;
        }
        followerBeans.get(0).convert();
        return followerBeans.get(0);
    }

    public PushFollowingBean getFollowingPush() {
        List<PushFollowingBean> followingBeans = PushDataManager.getInstance().findAll(PushFollowingBean.class);

        if (followingBeans != null && followingBeans.size() > 0) {
            followingBeans.get(0).convert();
            return followingBeans.get(0);
        }
        return null;
    }

    public PushAreaControllerBean getAreaControllerPush() {
        List<PushAreaControllerBean> areaControllerBeans = PushDataManager.getInstance().findAll(PushAreaControllerBean.class);

        if (areaControllerBeans != null && areaControllerBeans.size() > 0) {
            areaControllerBeans.get(0).convert();
            return areaControllerBeans.get(0);
        }

        return null;
    }

    public PushDatePlayBean getDatePlayPush() {
        List<PushDatePlayBean> datePlayBeans = PushDataManager.getInstance().findAll(PushDatePlayBean.class);
        if (datePlayBeans != null && datePlayBeans.size() > 0) {
            datePlayBeans.get(0).convert();
            return datePlayBeans.get(0);
        }
        return null;
    }

    /**
     * Queued: looks the message up and hands it to ImDealing.recallMessage; an unknown id does
     * nothing.
     */
    public void resendMessage(final int conversationId) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MessageBean currentBean = MsgManager.getInstance().findMessageById(conversationId);
                if (currentBean != null) {
                    ImDealing.getInstance().recallMessage(currentBean);
                }
            }
        });
    }

    /**
     * Delegates to markMessagePending.
     */
    public void retryPendingMessage(final int conversationId) {
        markMessagePending(conversationId);
    }

    /**
     * Queued: resets the message to status 0 and passes it to ImDealing.sendMessage again; an
     * unknown id does nothing.
     */
    public void markMessagePending(final int conversationId) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MessageBean targetBean = MsgManager.getInstance().findMessageById(conversationId);
                if (targetBean != null) {
                    targetBean.setStatus(0);
                    ImDealing.getInstance().sendMessage(targetBean);
                }
            }
        });
    }

    /**
     * Queued delete of a single row; unlike deleteMessageAndContact it leaves the contact and
     * recent entry as they are.
     */
    public void deleteMessage(final int conversationId) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MsgManager.getInstance().deleteMessageById(conversationId);
            }
        });
    }

    /**
     * Runs on the calling thread, not on the queue.
     */
    public void deleteMessages(List<Integer> messageIds) {
        MsgManager.getInstance().deleteGarbageByIds(messageIds);
    }

    /**
     * Deletes pb through PushFollowerManager, then repairs the recentlyFollower cache only when it
     * holds this same push, matched by mTraceid. The cache is refilled from PushFollowerManager's
     * latest bean, or "-1" when none is left. A cache that is empty, "-1" or holding another push
     * stays as it is.
     */
    public void removeFollowerPush(PushFollowerBean pb) {
        PushFollowerManager.getInstance().deleteBean(pb);
        String pushstr = PreferenceManagerLite.getStringPref("recentlyFollower" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(pushstr) && !pushstr.equals("-1")) {
            BasePushMessage recentlyBean = new Gson().fromJson(pushstr, PushFollowerBean.class);

            if (recentlyBean != null) {
                String tempid = pb.mTraceid;

                if (recentlyBean.mTraceid.equals(tempid)) {
                    PushFollowerBean bean = PushFollowerManager.getInstance().getLatestBean();
                    if (bean != null) {
                        String str = new Gson().toJson(bean, PushFollowerBean.class);
                        PreferenceManagerLite.putStringPref("recentlyFollower" + UserUtilsLite.getUserId(), str);
                    } else {
                        PreferenceManagerLite.putStringPref("recentlyFollower" + UserUtilsLite.getUserId(), "-1");
                    }
                }
            }
        }

    }

    /**
     * Same cache repair for comments, refilling from getCommentPush.
     */
    public void removeCommentPush(PushCommentBean pb) {
        PushDataManager.getInstance().deleteById(PushCommentBean.class, pb._id);
        String pushstr = PreferenceManagerLite.getStringPref("recentlyComment" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(pushstr) && !pushstr.equals("-1")) {
            BasePushMessage recentlyBean = new Gson().fromJson(pushstr, PushCommentBean.class);

            if (recentlyBean != null) {
                String tempid = pb.mTraceid;

                if (recentlyBean.mTraceid.equals(tempid)) {
                    PushCommentBean bean = getCommentPush();
                    if (bean != null) {
                        String str = new Gson().toJson(bean, PushCommentBean.class);
                        PreferenceManagerLite.putStringPref("recentlyComment" + UserUtilsLite.getUserId(), str);
                    } else {
                        PreferenceManagerLite.putStringPref("recentlyComment" + UserUtilsLite.getUserId(), "-1");
                    }
                }
            }
        }

    }

    /**
     * mention selects between the recentlynotification_mention and recentlyNotification keys, and
     * the refill uses getNotificationPush with the same flag.
     */
    public void removeNotificationPush(PushNotificationBean pb, boolean mention) {
        PushDataManager.getInstance().deleteById(PushNotificationBean.class, pb._id);
        String keyString = mention?"recentlynotification_mention":"recentlyNotification";
        String pushstr = PreferenceManagerLite.getStringPref(keyString + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(pushstr) && !pushstr.equals("-1")) {
            BasePushMessage recentlyBean = new Gson().fromJson(pushstr, PushNotificationBean.class);

            if (recentlyBean != null && recentlyBean.mTraceid.equals(pb.mTraceid)) {
                    PushNotificationBean bean = getNotificationPush(mention);
                    if (bean != null) {
                        String str = new Gson().toJson(bean, PushNotificationBean.class);
                        PreferenceManagerLite.putStringPref(keyString + UserUtilsLite.getUserId(), str);
                    } else {
                        PreferenceManagerLite.putStringPref(keyString + UserUtilsLite.getUserId(), "-1");
                    }
            }
        }

    }

    /**
     * Same pattern for following pushes under recentlyFollowing.
     */
    public void removeFollowingPush(PushFollowingBean pb) {
        PushDataManager.getInstance().deleteById(PushFollowingBean.class, pb._id);
        String pushstr = PreferenceManagerLite.getStringPref("recentlyFollowing" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(pushstr) && !pushstr.equals("-1")) {
            BasePushMessage recentlyBean = new Gson().fromJson(pushstr, PushFollowingBean.class);

            if (recentlyBean != null) {
                String tempid = pb.mTraceid;

                if (recentlyBean.mTraceid.equals(tempid)) {
                    PushFollowingBean bean = getFollowingPush();
                    if (bean != null) {
                        String str = new Gson().toJson(bean, PushFollowingBean.class);
                        PreferenceManagerLite.putStringPref("recentlyFollowing" + UserUtilsLite.getUserId(), str);
                    } else {
                        PreferenceManagerLite.putStringPref("recentlyFollowing" + UserUtilsLite.getUserId(), "-1");
                    }
                }
            }
        }

    }

    /**
     * Same pattern for privilege pushes under recentlyPrivilege.
     */
    public void removePrivilegePush(PushPrivilegeBean pb) {
        PushDataManager.getInstance().deleteById(PushPrivilegeBean.class, pb._id);
        String pushstr = PreferenceManagerLite.getStringPref("recentlyPrivilege" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(pushstr) && !pushstr.equals("-1")) {
            BasePushMessage recentlyBean = new Gson().fromJson(pushstr, PushPrivilegeBean.class);

            if (recentlyBean != null) {
                String tempid = pb.mTraceid;

                if (recentlyBean.mTraceid.equals(tempid)) {
                    PushPrivilegeBean bean = getPrivilegePush();
                    if (bean != null) {
                        String str = new Gson().toJson(bean, PushPrivilegeBean.class);
                        PreferenceManagerLite.putStringPref("recentlyPrivilege" + UserUtilsLite.getUserId(), str);
                    } else {
                        PreferenceManagerLite.putStringPref("recentlyPrivilege" + UserUtilsLite.getUserId(), "-1");
                    }
                }
            }
        }

    }

    /**
     * Same pattern for area-controller pushes under recentlyAreaController.
     */
    public void removeAreaPush(PushAreaControllerBean pb) {
        PushDataManager.getInstance().deleteById(PushAreaControllerBean.class, pb._id);
        String pushstr = PreferenceManagerLite.getStringPref("recentlyAreaController" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(pushstr) && !pushstr.equals("-1")) {
            BasePushMessage recentlyBean = new Gson().fromJson(pushstr, PushAreaControllerBean.class);

            if (recentlyBean != null) {
                String tempid = pb.mTraceid;

                if (recentlyBean.mTraceid.equals(tempid)) {
                    PushAreaControllerBean bean = getAreaControllerPush();
                    if (bean != null) {
                        String str = new Gson().toJson(bean, PushAreaControllerBean.class);
                        PreferenceManagerLite.putStringPref("recentlyAreaController" + UserUtilsLite.getUserId(), str);
                    } else {
                        PreferenceManagerLite.putStringPref("recentlyAreaController" + UserUtilsLite.getUserId(), "-1");
                    }
                }
            }
        }

    }

    /**
     * Queued: resends an image from the local file named in url1, with the width and height read
     * from the JSON in url2.
     */
    public void resendImage(final int conversationId) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MessageBean currentBean = getMessageById(conversationId);
                if (currentBean == null) {
                    return;
                }
                currentBean.setStatus(0);

                String path = currentBean.getUrl1();
                // A missing local file shows a toast and returns before anything is posted; the
                // status 0 set above stays only on the in-memory bean.
                if (!new File(path).exists()) {
                    ToastUtils.showShort(AppEnvLite.getContext(), StringUtilsLite.getString(com.bralefen.im.R.string.imagefile_notexist));
                    return;
                }
                JSONObject object;
                try {
                    object = new JSONObject(currentBean.getUrl2());
                    int width = object.getInt("width");
                    int height = object.getInt("height");
                    ImageMsgDealing.SendImageTask imageTask = new ImageMsgDealing.SendImageTask(currentBean, path, width, height);
                    ImageMsgDealing.getInstance().addTask(imageTask);
                } catch (JSONException e) {
                    // Missing or bad dimensions mark the bean status 2, and no upload task is
                    // added.
                    currentBean.setStatus(2);
                }
                // A clone of the bean is posted after either outcome, carrying the new status.
                EventBusManager.getInstance().getBus().post(currentBean.clone());
            }
        });
    }

    /**
     * Queued: resends a voice message, preferring the uploaded copy described in url1 over the
     * local file in url2.
     */
    public void resendAudio(final int conversationId) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                boolean cloudSend = false;
                MessageBean messageBean = getMessageById(conversationId);
                if (messageBean == null) {
                    return;
                }
                String url1 = messageBean.getUrl1();
                JSONObject object;
                // an uploaded audio is sent again by its url, otherwise from the local file
                if (!TextUtils.isEmpty(url1)) {
                    try {
                        object = new JSONObject(url1);
                        String url = object.optString("encryptUrl");
                        long time = object.optLong("duration", 0L);
                        // The cloud path needs both an encryptUrl and a positive duration, e.g.
                        // {"encryptUrl":"x","duration":5}; otherwise cloudSend stays false.
                        if (!TextUtils.isEmpty(url) && time > 0L) {
                            cloudSend = true;
                            messageBean.setStatus(0);
                            EventBusManager.getInstance().getBus().post(messageBean.clone());
                            ImDealing.getInstance().sendMessage(messageBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Fallback to the local file named in url2. A missing file or a duration below 1
                // shows a toast and stops, and empty url2 does nothing at all.
                if (!cloudSend) {
                    String url2 = messageBean.getUrl2();
                    if (!TextUtils.isEmpty(url2)) {
                        try {
                            object = new JSONObject(url2);
                            String path = object.optString("path");
                            long time = object.optLong("duration");
                            File file = new File(path);
                            if (!file.exists() || time < 1L) {
                                ToastUtils.showShort(AppEnvLite.getContext(), StringUtilsLite.getString(com.bralefen.im.R.string.audiofile_notexist));
                                return;
                            }
                            messageBean.setStatus(0);
                            EventBusManager.getInstance().getBus().post(messageBean.clone());
                            AudioMsgDealing.getInstance().sendAudio(messageBean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }

    /**
     * pause is passed to ImDealing.loadFriendsFromCloudAsync2.
     */
    public void setImPaused(boolean pause) {
        ImDealing.getInstance().loadFriendsFromCloudAsync2(pause);
    }

    public List<ContactBean> getContactsByUid(String tousername) {
        List<ContactBean> list = MsgManager.getInstance().searchFriends(tousername);
        return list;
    }

    public List<GarbageBean> getGarbageList() {
        return MsgManager.getInstance().getGarbageList();
    }

    /**
     * The uids are passed to MsgManager.markMessagesFailed.
     */
    public void markRead(List<String> uids) {
        MsgManager.getInstance().markMessagesFailed(uids);
    }

    public void updateContactTime(int uidOrPostid, long myCurrentTimeMillis) {
        ContactManager.getInstance().updateLastCachedStick(uidOrPostid, myCurrentTimeMillis);
    }

    public void updateContactStatus(String uid, int type, long myCurrentTimeMillis) {
        ContactManager.getInstance().updateStick(uid, type, myCurrentTimeMillis);
    }

    public void clearContactCache() {
        ContactManager.getInstance().clearCachedContacts();
    }

    public void updateContactFlags(String uid, boolean isFriend, boolean isFollowed) {
        ContactManager.getInstance().updateFriendFlags(uid, isFriend, isFollowed);
    }

    public void updateContactByMessage(ContactBean contactBean, MessageBean messageBean) {
        ContactManager.getInstance().saveSendContact(contactBean, messageBean);
    }

    /**
     * Drops a draft from the contact's summary: rewrites it from messageId (the newest message
     * shown), or clears it when messageId is -1. It then rebuilds the recent entries and posts
     * DraftBean to signal that the list changed.
     */
    public void clearDraft(final String uid, final int messageId) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MessageBean msg;
                ContactBean contactBean = getContact(uid);
                if (contactBean != null) {
                    // -1 empties the summary fields and resets the message and unread counts to 0.
                    if (messageId == -1) {
                        contactBean.setReplied(false);
                        contactBean.setSnippet(null);
                        contactBean.setLatestStatus(0);
                        contactBean.setMsgid(0);
                        contactBean.setType(0);
                        contactBean.setDatetime(0L);
                        contactBean.setMsgCount(0L);
                        contactBean.setUnreadCount(0L);
                    } else {
                        msg = getMessageById(messageId);
                        if (msg != null) {
                            contactBean.setDatetime(msg.getDate());
                            // Rows with status 3 show desc as the snippet instead of content.
                            if (msg.getStatus() == 3) {
                                contactBean.setSnippet(msg.getDesc());
                            } else {
                                contactBean.setSnippet(msg.getContent());
                            }
                            contactBean.setType(msg.getType());
                            contactBean.setMsgid(msg.getId());
                            contactBean.setLatestStatus(msg.getStatus());
                        }
                        // replied reflects whether any outgoing message of uid remains, whether or
                        // not messageId was found.
                        long count = MsgManager.getInstance().getOutgoingCount(uid);
                        contactBean.setReplied(count > 0);
                    }
                    ContactManager.getInstance().saveOrUpdateContact(contactBean);
                    ContactManager.getInstance().saveOrUpdateRecentlyContact(ContactManager.getInstance().toRecentlyContact(contactBean));
                    // After saving, recent entries for unfollowed, unreplied contacts are deleted
                    // and only the latest stranger is re-added. When there is none, the unfocus
                    // stick setting is cleared.
                    ContactManager.getInstance().deleteUnFollowAndUnRepliedByRecentlyContactBean();
                    ContactBean unfollowedContact = ContactManager.getInstance().findLatestStrangerContact();
                    if (unfollowedContact != null) {
                        ContactManager.getInstance().saveOrUpdateRecentlyContact(ContactManager.getInstance().toRecentlyContact(unfollowedContact));
                    } else {
                        updateUnFocusStick(false, 0L);
                    }
                    // Posted only when the contact exists; an unknown uid ends silently.
                    EventBusManager.getInstance().getBus().post(new DraftBean());
                }
            }
        });
    }

    /**
     * Deletes uid's messages using time as the limit passed to deleteMessagesByUid. If messages
     * remain, the contact and recent-entry counts are reset to that number; otherwise both are
     * removed. from is logged and added to the removal reason.
     */
    public void deleteSession(String uid, long time, String from) {
        LogManagerLite.getInstance().log("ImApi", "deleteSession:uid:" + uid + ":limitTime:" + time + ":from:" + from);
        MsgManager.getInstance().deleteMessagesByUid(uid, time);
        int count = MsgManager.getInstance().getMessageCount(uid);
        if (count > 0) {
            ContactManager.getInstance().resetContactCounts(uid, count);
            ContactManager.getInstance().resetRecentlyContactCounts(uid, count);
        } else {
            ContactManager.getInstance().clearContact(uid);
            ContactManager.getInstance().deleteContactByRecentlyContact(uid, from + "deleteSession with limitTime");
        }
    }

    /**
     * Removes the contact and recent entry first, then the messages of uid with limit 0.
     */
    public void deleteSessionNoLimit(String uid, String from) {
        ContactManager.getInstance().clearContact(uid);
        ContactManager.getInstance().deleteContactByRecentlyContact(uid, from + "deleteSession");
        MsgManager.getInstance().deleteMessagesByUid(uid, 0L);
    }

    /**
     * An empty uid is ignored; the contact and recent entry are removed only when no message of
     * uid remains.
     */
    public void deleteSessionIfEmpty(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        int count = MsgManager.getInstance().getMessageCount(uid);
        if (count <= 0) {
            ContactManager.getInstance().clearContact(uid);
            ContactManager.getInstance().deleteContactByRecentlyContact(uid, "deleteSessionWhileMsgEmpty");
        }
    }

    /**
     * Deletes the messages of all uids at once, then each contact and recent entry.
     */
    public void deleteUnreadSessions(List<String> uids) {
        MsgManager.getInstance().deleteMessagesByUids(uids);
        for (String uid : uids) {
            ContactManager.getInstance().clearContact(uid);
            ContactManager.getInstance().deleteContactByRecentlyContact(uid, "sevenDayUnreadUserIds");
        }
    }

    /**
     * Applies deleteSession with the same time to each stranger contact; an empty result does
     * nothing.
     */
    public void deleteUnFocusedSessions(long time) {
        List<ContactBean> unFocusedUnrepliedContacts = ContactManager.getInstance().findStrangerContacts();
        if (unFocusedUnrepliedContacts == null || unFocusedUnrepliedContacts.size() == 0) {
            return;
        }
        for (ContactBean bean : unFocusedUnrepliedContacts) {
            deleteSession(bean.getUserid(), time, "deleteUnFocusedSession");
        }
    }

    /**
     * Applies deleteSession with the same time to each accost user id.
     */
    public void deleteAccostSessions(long time) {
        List<String> uids = ContactManager.getInstance().findAccostUserIds();
        if (uids == null || uids.size() == 0) {
            return;
        }
        for (String uid : uids) {
            deleteSession(uid, time, "deleteAccostSession");
        }
    }

    public List<ContactBean> getAllContacts() {
        return ContactManager.getInstance().findAllContacts();
    }

    public List<ContactBean> getStrangerContacts() {
        return ContactManager.getInstance().findStrangerContacts();
    }

    public List<ContactBean> getFocusContacts() {
        return ContactManager.getInstance().findAccostContacts();
    }

    public List<ContactBean> getUnreadContacts() {
        return MsgManager.getInstance().listBookContacts();
    }

    /**
     * Total over strangers; the builders show this single figure on every stranger row.
     */
    public int getContactUnreadTotal() {
        return ContactManager.getInstance().getStrangerUnreadCount();
    }

    public int getUnreadCountByUid(String uid) {
        return ContactManager.getInstance().getUnreadCount(uid);
    }

    /**
     * Clears unread on both the contact and its message rows.
     */
    public void clearSession(String uid) {
        ContactManager.getInstance().markRead(uid);
        MsgManager.getInstance().markUidRead(uid);
    }

    public void clearAllContacts() {
        ContactManager.getInstance().clearCachedUnread();
    }

    /**
     * Each of these three marks a group of contacts read in ContactManager, then their message
     * rows through markContactsRead.
     */
    public void clearSystemUnread() {
        List<ContactBean> beans = ContactManager.getInstance().findUnreadStrangers();
        ContactManager.getInstance().markUsersRead(beans);
        markContactsRead(beans);
    }

    public void clearUnreadFromAll() {
        List<ContactBean> beans = ContactManager.getInstance().findUnreadFollowedNonFriends();
        ContactManager.getInstance().markUsersRead(beans);
        markContactsRead(beans);
    }

    public void clearFocusedUnread() {
        List<ContactBean> beans = ContactManager.getInstance().findUnreadFriends();
        ContactManager.getInstance().markUsersRead(beans);
        markContactsRead(beans);
    }

    public int getContactCount() {
        return ContactManager.getInstance().getTotalUnreadCount();
    }

    /**
     * Sets only the read column on this user's unread rows whose type is not 2. A DbException is
     * swallowed, and the contacts are marked read regardless.
     */
    public void markAllMessagesRead() {
        MessageBean bean = new MessageBean();
        bean.setRead(true);
        DbUtils dbUtils = DbManager.getInstance().getDbUtils();
        try {
            dbUtils.update(bean, WhereBuilder.b("owner", "=", UserUtilsLite.getUserId()).a("read", "=", "0").a("type", "!=", "2"), "read");
        } catch (DbException e) {
        }
        ContactManager.getInstance().markAllUserReadAll();
    }

    private void markContactsRead(List<ContactBean> beans) {
        List<String> userIds = ContactManager.getInstance().getUserIds(beans);
        // An empty list returns before building a query with an empty in-clause.
        if (userIds.isEmpty()) {
            return;
        }
        MessageBean bean = new MessageBean();
        bean.setRead(true);
        DbUtils dbUtils = DbManager.getInstance().getDbUtils();
        try {
            // Same filter as markAllMessagesRead, narrowed to the given user ids.
            dbUtils.update(bean, WhereBuilder.b("owner", "=", UserUtilsLite.getUserId())
                    .a("read", "=", "0")
                    .a("uid", "in", userIds)
                    .a("type", "!=", "2"), "read");
        } catch (DbException e) {
        }
    }

    public MessageBean getMessageById(int id) {
        return MsgManager.getInstance().findMessageById(id);
    }

    public MessageBean getLastMessage(String uid) {
        MessageBean msg = MsgManager.getInstance().popFailedMessage(uid);
        return msg;
    }

    public MessageBean getLastMessageByUid(String uid) {
        MessageBean msg = MsgManager.getInstance().findFirstMessageByUid(uid);
        return msg;
    }

    /** Address of a chat image from its thumb JSON ({"url",...}); a plain address comes back as is. */
    public String getThumbUrl(String urlJson) {
        return urlOf(urlJson);
    }

    /** Address of a chat image's original from its JSON ({"url",...}); a plain address comes back as is. */
    public String getOriginalUrl(String urlJson) {
        return urlOf(urlJson);
    }

    /**
     * Null or empty gives ""; valid JSON gives its url field, or "" when that is absent; any other
     * text is returned as a plain address.
     */
    private static String urlOf(String urlJson) {
        if (TextUtils.isEmpty(urlJson)) {
            return "";
        }
        try {
            return new JSONObject(urlJson).optString("url");
        } catch (JSONException e) {
            return urlJson;
        }
    }

    /** Stores that the user listened to the voice message messageId. */
    public void markAudioRead(final int messageId) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MessageBean bean = MsgManager.getInstance().findMessageById(messageId);
                if (bean != null) {
                    bean.setRead(true);
                    MsgManager.getInstance().updateMessage(bean, "read");
                }
            }
        });
    }

    public List<MessageBean> getMessages(String uid, int limit) {
        // Offset 0, so these are the first limit rows in MsgManager's order.
        List<MessageBean> msgs = MsgManager.getInstance().listMessagesByUid(uid, limit, 0);
        return msgs;
    }

    public List<MessageBean> getMessagesPage(String uid, int limit, int offset) {
        List<MessageBean> msgs = MsgManager.getInstance().listMessagesByUid(uid, limit, offset);
        return msgs;
    }

    /**
     * Queued: stores messageid as the text of an outgoing type-1 row with status 4, saved with the
     * server time, then posts DraftBean so lists reload.
     */
    public void saveDraft(final String uid, final String messageid) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MessageBean bean = buildOutgoingMessage("", uid, messageid, 1, "", "");
                bean.setStatus(4);
                MsgManager.getInstance().saveMessageWithServerTime(bean);
                EventBusManager.getInstance().getBus().post(new DraftBean());
            }
        });
    }

    /**
     * True when uid has at least one message.
     */
    public boolean hasMessages(String uid) {
        return !MsgManager.getInstance().hasNoMessages(uid);
    }

    public boolean hasUnreadMessages(String uid) {
        return MsgManager.getInstance().hasIncoming(uid);
    }

    public boolean hasPendingMessages(String uid) {
        return MsgManager.getInstance().hasOutgoing(uid);
    }

    public boolean isFriend(String uid) {
        return MsgManager.getInstance().hasFriend(uid);
    }

    /**
     * Both delegate to sendMessageWithCallback without a callback.
     */
    public void sendMessageNoCallback(String uid, String content) {
        sendMessageNoFlag(uid, content, false);
    }

    public void sendMessageNoFlag(String uid, String content, boolean showCard) {
        sendMessageWithCallback(uid, content, showCard, null);
    }

    /**
     * Queued type-1 send; showCard reaches sendMessageInternal as its flag.
     */
    public void sendMessageWithCallback(final String uid, final String content, final boolean showCard, final ImDealing.SendMessageCallback callback) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                sendMessageInternal(uid, content, 1, "", "", showCard, callback);
            }
        });
    }

    /**
     * A big emoji is sent as type 8 with the emoji's name as content (ChatProcessUtil shows it by
     * that name).
     */
    public void sendEmoji(final String uid, final String code) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                sendMessageInternal(uid, code, MessageBean.TYPE_BIG_EMOJI, "", "", false, null);
            }
        });
    }

    /**
     * A gift sent on a feed reaches its author as a video-gift message (type 9): textjson carries
     * the gift and the feed ({"gift": ..., "video": {"type", "feed": {"relateid", "image"}}}, as
     * ChatProcessUtil reads it back), the content is the send's toast.
     */
    public void sendGiftFeed(final String uid, final GiftModel gift, final BaseFocusFeed feed, final String toast) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                // A null toast becomes empty content.
                MessageBean bean = buildOutgoingMessage("", uid, toast == null ? "" : toast, MessageBean.TYPE_VIDEOGIFT, "", "");
                try {
                    JSONObject feedJson = new JSONObject();
                    feedJson.put("relateid", feed.relateid);
                    feedJson.put("image", feed.image);
                    JSONObject video = new JSONObject();
                    video.put("type", feed.type);
                    // feed and video are stored as JSON strings nested inside their parents, not
                    // as objects, so each level is a string that must be parsed again.
                    video.put("feed", feedJson.toString());
                    JSONObject json = new JSONObject();
                    json.put("gift", JSONUtils.toJson(gift));
                    json.put("video", video.toString());
                    bean.setTextjson(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ImDealing.getInstance().sendMessageWithCallback(MsgManager.getInstance().saveMessage(bean), false, null);
            }
        });
    }

    public void sendRecallMessage(final String uid, final String messageid) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                // Type 7 takes the special path in sendMessageInternal: stored as 1 with
                // recallExpire -1, sent as 7.
                sendMessageInternal(uid, messageid, 7, "", "", false, null);
            }
        });
    }

    public void cancelImageTasks() {
        ImageMsgDealing.getInstance().cancelAll();
    }

    /**
     * Queued update of only the named columns of bean.
     */
    public void updateMessageFields(final MessageBean bean, final String... columns) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MsgManager.getInstance().updateMessage(bean, columns);
            }
        });
    }

    /**
     * Queued: status is written through updateShowGift for messageId.
     */
    public void updateMessageStatus(final int messageId, final int status) {
        PriorityQueueSource.submit(new MsgUnCallbackTask() {
            @Override
            public void asyncInvoke() {
                MsgManager.getInstance().updateShowGift(status, messageId);
            }
        });
    }

    /**
     * Deletes this user's comment pushes, only those older than time when time > 0. Notification
     * pushes whose mType is not 233 are deleted with no time limit. Then the recentlyNotification
     * and recentlyComment caches are rebuilt from what remains.
     */
    public void deletePushHistory(long time) {
        WhereBuilder whereBuilder = WhereBuilder.b("selfId", "=", UserUtilsLite.getUserId());
        WhereBuilder whereBuilder1 = WhereBuilder.b("selfId", "=", UserUtilsLite.getUserId()).a("mType","!=",233);
        // Only whereBuilder gets the time bound; whereBuilder1 is a separate builder and keeps
        // none.
        if (time > 0) {
            whereBuilder.a("mTime", "<", time);
        }
        DbManager.getInstance().deleteByWhere(PushCommentBean.class, whereBuilder);
        DbManager.getInstance().deleteByWhere(PushNotificationBean.class, whereBuilder1);
        PushNotificationBean notificationBean = getNotificationPush(false);
        if (notificationBean != null) {
            notificationBean.mTime = TimeUtils.parseTime(notificationBean.creatime);
            PreferenceManagerLite.putStringPref("recentlyNotification" + UserUtilsLite.getUserId(), new Gson().toJson(notificationBean, PushNotificationBean.class));
        } else {
            PreferenceManagerLite.putStringPref("recentlyNotification" + UserUtilsLite.getUserId(), "-1");
        }
        PushCommentBean commentBean = getCommentPush();
        if (commentBean != null) {
            commentBean.mTime = TimeUtils.parseTime(commentBean.creatime);
            PreferenceManagerLite.putStringPref("recentlyComment" + UserUtilsLite.getUserId(), new Gson().toJson(commentBean, PushCommentBean.class));
        } else {
            PreferenceManagerLite.putStringPref("recentlyComment" + UserUtilsLite.getUserId(), "-1");
        }
    }

    /**
     * A time of 0 or less removes every official push of this user.
     */
    public void deleteOfficialHistory(long time) {
        WhereBuilder whereBuilder = WhereBuilder.b("selfId", "=", UserUtilsLite.getUserId());
        if (time > 0) {
            whereBuilder.a("mTime", "<", time);
        }
        DbManager.getInstance().deleteByWhere(PushOfficialBean.class, whereBuilder);
    }

    /**
     * Deletes notification pushes of mType 233 without a time bound, and following,
     * area-controller and privilege pushes older than time (all of them when time <= 0). Followers
     * are removed through PushFollowerManager. The follower, area, privilege and mention caches
     * are then rebuilt.
     */
    public void deleteExpiredPush(long time) {
        WhereBuilder whereBuilder = WhereBuilder.b("selfId", "=", UserUtilsLite.getUserId());
        WhereBuilder whereBuilder1 = WhereBuilder.b("selfId", "=", UserUtilsLite.getUserId()).a("mType", "=",233);
        if (time > 0) {
            whereBuilder.a("mTime", "<", time);
        }
        DbManager.getInstance().deleteByWhere(PushNotificationBean.class, whereBuilder1);
        DbManager.getInstance().deleteByWhere(PushFollowingBean.class, whereBuilder);
        DbManager.getInstance().deleteByWhere(PushAreaControllerBean.class, whereBuilder);
        DbManager.getInstance().deleteByWhere(PushPrivilegeBean.class, whereBuilder);
        if (time > 0) {
            PushFollowerManager.getInstance().deleteBeansBefore(time);
        } else {
            PushFollowerManager.getInstance().clearAll();
        }
        // Caches are rebuilt after the deletes so they name what remains; mTime is set from
        // creatime, as on the lookup path of getLatestSecretaryPush.
        PushFollowerBean followerBean = PushFollowerManager.getInstance().getLatestBean();
        if (followerBean != null) {
            followerBean.mTime = TimeUtils.parseTime(followerBean.creatime);
            PreferenceManagerLite.putStringPref("recentlyFollower" + UserUtilsLite.getUserId(), new Gson().toJson(followerBean, PushFollowerBean.class));
        } else {
            PreferenceManagerLite.putStringPref("recentlyFollower" + UserUtilsLite.getUserId(), "-1");
        }
        PushAreaControllerBean areaControllerBean = getAreaControllerPush();
        if (areaControllerBean != null) {
            areaControllerBean.mTime = TimeUtils.parseTime(areaControllerBean.creatime);
            PreferenceManagerLite.putStringPref("recentlyAreaController" + UserUtilsLite.getUserId(), new Gson().toJson(areaControllerBean, PushAreaControllerBean.class));
        } else {
            PreferenceManagerLite.putStringPref("recentlyAreaController" + UserUtilsLite.getUserId(), "-1");
        }
        PushPrivilegeBean privilegeBean = getPrivilegePush();
        if (privilegeBean != null) {
            privilegeBean.mTime = TimeUtils.parseTime(privilegeBean.creatime);
            PreferenceManagerLite.putStringPref("recentlyPrivilege" + UserUtilsLite.getUserId(), new Gson().toJson(privilegeBean, PushPrivilegeBean.class));
        } else {
            PreferenceManagerLite.putStringPref("recentlyPrivilege" + UserUtilsLite.getUserId(), "-1");
        }

        PushNotificationBean mentionBean = getNotificationPush(true);
        if (mentionBean != null) {
            mentionBean.mTime = TimeUtils.parseTime(mentionBean.creatime);
            PreferenceManagerLite.putStringPref("recentlynotification_mention" + UserUtilsLite.getUserId(), new Gson().toJson(mentionBean, PushNotificationBean.class));
        } else {
            PreferenceManagerLite.putStringPref("recentlynotification_mention" + UserUtilsLite.getUserId(), "-1");
        }
    }

    /**
     * serverTime arrives in seconds and is stored in milliseconds together with the current
     * elapsedRealtime, e.g. 100 at elapsed 5000 stores "100000;5000". Zero or negative values are
     * ignored.
     */
    public void saveServerTime(long serverTime) {
        if (serverTime > 0) {
            PreferenceManagerLite.putStringPref("server_elapsed_time", serverTime * 1000L + ";" + SystemClock.elapsedRealtime());
        }
    }

    public long getServerTime() {
        long time = 0;
        try {
            // stored as "serverMillis;elapsedRealtime" at the time it was saved
            String str = PreferenceManagerLite.getStringPref("server_elapsed_time");
            String[]  data = str.split(";");
            if (data.length == 2) {
                // Adds the time elapsed since saving: with "100000;5000" and elapsedRealtime 8000
                // the result is 100000 + 8000 - 5000 = 103000. elapsedRealtime does not follow
                // changes to the wall clock.
                time = Long.valueOf(data[0]) + SystemClock.elapsedRealtime() - Long.valueOf(data[1]);
            }
        } catch (Exception e) {

        }
        // A missing key, unparsable text or a result of zero or less falls back to
        // System.currentTimeMillis.
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * Refreshes a contact's profile from an author bean while keeping the local chat state of an
     * existing record: follow and friend flags, counts, snippet, type, stick, exposure and tag. A
     * new user is stored from the author alone, and null or uid-less input is ignored.
     */
    public void saveContact(AuchorBean uibean) {
        if (uibean == null || TextUtils.isEmpty(uibean.getUid())) {
            return;
        }
        // The stored record is read before conversion so its fields can be copied onto the fresh
        // one.
        ContactBean bean = ContactManager.getInstance().findContactByUserId(uibean.getUid());
        ContactBean contactBean = ContactBean.convertAuchor2Contact(uibean);
        if (bean != null) {
            contactBean.setFollowed(bean.isFollowed());
            contactBean.setIsFriend(bean.isFriend());
            contactBean.setLatestStatus(bean.getLatestStatus());
            contactBean.setMsgCount(bean.getMsgCount());
            contactBean.setUnreadCount(bean.getUnreadCount());
            contactBean.setDatetime(bean.getDatetime());
            contactBean.setMsgid(bean.getMsgid());
            contactBean.setSnippet(bean.getSnippet());
            contactBean.setReplied(bean.isReplied());
            contactBean.setType(bean.getType());
            contactBean.setStick(bean.getStick());
            contactBean.setStickTime(bean.getStickTime());
            contactBean.setExposed(bean.isExposed());
            contactBean.setTagId(bean.getTagId());
        }
        ContactManager.getInstance().saveOrUpdateContact(contactBean);
    }

    /**
     * Like saveContact, but also keeps book, online and extJson, and updates the
     * recent-contact entry.
     */
    public void updateContactFromAuthorFull(AuchorBean uibean) {
        if (uibean == null || TextUtils.isEmpty(uibean.getUid())) {
            return;
        }
        ContactBean bean = ContactManager.getInstance().findContactByUserId(uibean.getUid());
        ContactBean contactBean = ContactBean.convertAuchor2Contact(uibean);
        if (bean != null) {
            contactBean.setIsBook(bean.isBook());
            contactBean.setIsOnline(bean.isOnline());
            // followed from the author is kept only when true; otherwise the stored flag is used.
            if (!contactBean.isFollowed()) {
                contactBean.setFollowed(bean.isFollowed());
            }
            contactBean.setIsFriend(bean.isFriend());
            contactBean.setLatestStatus(bean.getLatestStatus());
            contactBean.setMsgCount(bean.getMsgCount());
            contactBean.setUnreadCount(bean.getUnreadCount());
            contactBean.setDatetime(bean.getDatetime());
            contactBean.setMsgid(bean.getMsgid());
            contactBean.setSnippet(bean.getSnippet());
            contactBean.setReplied(bean.isReplied());
            contactBean.setType(bean.getType());
            contactBean.setStick(bean.getStick());
            contactBean.setStickTime(bean.getStickTime());
            contactBean.setExposed(bean.isExposed());
            contactBean.setTagId(bean.getTagId());
            // extJson, book and online are carried over only by this method, not by saveContact.
            contactBean.setExtJson(bean.getExtJson());
        }
        ContactManager.getInstance().saveOrUpdateContact(contactBean);
        // The recent-contact entry is rewritten too, which saveContact does not do.
        ContactManager.getInstance().saveOrUpdateRecentlyContact(ContactManager.getInstance().toRecentlyContact(contactBean));
    }

}
