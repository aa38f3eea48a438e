/*
 * Implements the conversation manager on top of QChatAgent, with conversations and messages stored
 * through mQChatAgent.mSaveExecutor. Public methods check their arguments on the caller's thread
 * and report bad input straight through CallbackUtils. They then queue the storage work on
 * mQChatAgent.mExecutor and answer the callback from that executor's thread. Most storage calls
 * are timed with TimerUtils.start/stop. Clearing, deleting, marking read and normal conversation
 * updates notify the registered ConversationChangedListeners. A one-time migration rewrites stored
 * voice, recall, video and video-check messages before the full or limited conversation list is
 * read, whenever the version kept in preferences is below GROUPCHAT_DATASTRUCTURE_VERSION.
 */
package com.qihoo.qchat.agent;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Conversation.ChatType;
import com.qihoo.qchat.model.Conversation.ConversationType;
import com.qihoo.qchat.model.ConversationUpdateInfo;
import com.qihoo.qchat.model.HistoryQHGroup;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.Message.Direct;
import com.qihoo.qchat.model.Message.ReadType;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.ReCallMessageBody;
import com.qihoo.qchat.model.VideoCheckMessageBody;
import com.qihoo.qchat.model.VideoMessageBody;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话接口功能实现
 * 
 */
class ConversationManagerImpl extends ConversationManager {

    /**
     * Agent that owns the background executor (mExecutor), the storage layer (mSaveExecutor) and
     * the mConversationMgr that updateConversation notifies through.
     */
    private QChatAgent mQChatAgent;

    /**
     * Registered listeners. Register, unregister and dispatch all synchronize on this list, and
     * listener callbacks run while that lock is held.
     */
    private List<ConversationChangedListener> mConversationChangedListeners = null;
    /**
     * Target migration version. The stored preference defaults to 0 when absent, so a fresh
     * install also runs upgradeDataStructure once before its version is recorded.
     */
    private int GROUPCHAT_DATASTRUCTURE_VERSION = 3;
    /**
     * Preference key under which the last completed migration version is stored.
     */
    private String KEY_GROUPCHAT_DATASTRUCTURE_VERSION = "key_groupchat_datastructure_version";

    public ConversationManagerImpl(QChatAgent agent) {
        mQChatAgent = agent;
        mConversationChangedListeners = new ArrayList<ConversationChangedListener>();
    }

    /**
     * Releases nothing; this manager keeps no resources beyond the listener list.
     */
    @Override
    protected void destroy() {
    }

    /**
     * 
     * 功能：从json中获取content字段的内容
     * 
     * @param text
     * @return
     * 
     */
    private String getTargetContent(String text) {
        // Returns null unless text parses as a JSON object with a non-empty "bin_path". In that
        // case the string under "content" is parsed as a second JSON object and its own "content"
        // field is returned, so {"bin_path":"p","content":"{\"content\":\"abc\"}"} gives "abc". A
        // missing outer "content" becomes "", which fails to parse, and every JSONException is
        // printed and yields null. The voice, video and recall branches of the migration skip the
        // message when they get null.
        String result = null;
        try {
            JSONObject json = new JSONObject(text);
            if (!TextUtils.isEmpty(json.optString("bin_path"))) {
                JSONObject content = new JSONObject(json.optString("content"));
                result = content.optString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 
     * 功能：更新内容缓存，适用语音、视频
     * 
     * @param msg
     * 
     */
    private void updateConversationContent(Message msg) {
        // Recomputes the conversation's preview text from the newest stored message after a
        // message body has been rewritten, and stores "" when the conversation has no messages
        // left.
        long cid = msg.getConversationId();
        Message lastMsg = mQChatAgent.mSaveExecutor.queryLastMsg(cid);
        ContentValues values = new ContentValues();
        if (lastMsg != null) {
            values.put("content", MessageUtils.getLastMsgBrief(lastMsg));
        } else {
            values.put("content", "");
        }
        TimerUtils.start("upgradeOldDataStructure updateConversation cid:" + cid);
        mQChatAgent.mSaveExecutor.updateConversation(cid, values);
        TimerUtils.stop();
    }

    /**
     * 
     * 功能：更新消息
     * 
     * @param newMessage
     * 
     */
    private void updateMessageContent(Message newMessage) {
        // Writes the rewritten message, including its new body, back to storage.
        TimerUtils.start("upgradeOldDataStructure updateMessage msgid:" + newMessage.getMsgId());
        mQChatAgent.mSaveExecutor.updateMessage(newMessage);
        TimerUtils.stop();
    }

    /**
     * 
     * 功能：存储更新会话
     * 
     * @param msg
     * 
     */
    private void updateRecallConversationContent(Message msg) {
        // Runs after a recalled message has been deleted and fixes the conversation counters for
        // it. Nothing happens when the conversation row does not exist.
        long cid = msg.getConversationId();
        // The current user's id as a long, which isAtMeMsg needs to decide whether msg mentions
        // this user.
        long myId = CommonUtils.str2long(QChatAgent.getInstance().getUserId());
        Conversation oldConversation = mQChatAgent.mSaveExecutor.queryConversation(cid);
        if (oldConversation != null) {
            int atCount = oldConversation.getAtMeCount();
            int unreadCount = oldConversation.getUnreadMessageCount();
            // The counters only move down while they are positive, so they never go below 0. For
            // example, an unread message mentioning me in a conversation with atCount 2 and unread
            // 5 leaves 1 and 4, and with atCount 0 the at-count stays 0.
            if (MessageUtils.isAtMeMsg(msg, myId) && atCount > 0) {
                atCount--;
            }
            if (msg.getReadType() == ReadType.UNREAD && unreadCount > 0) {
                unreadCount--;
            }
            // The preview is recomputed after the delete, so it comes from the message that is now
            // the latest.
            Message lastMsg = mQChatAgent.mSaveExecutor.queryLastMsg(cid);
            ContentValues values = new ContentValues();
            if (lastMsg != null) {
                values.put("content", MessageUtils.getLastMsgBrief(lastMsg));
            } else {
                values.put("content", "");
            }
            values.put("unReadCount", unreadCount);
            values.put("atCount", atCount);
            TimerUtils.start("upgradeOldDataStructure updateConversation cid:" + cid);
            mQChatAgent.mSaveExecutor.updateConversation(cid, values);
            TimerUtils.stop();
        }
    }

    /**
     * 
     * 功能：升级老版本的数据结构
     * 
     */
    private void upgradeDataStructure() {
        // Runs synchronously on whatever thread calls it: the executor thread from
        // asyncGetAllConversations, or the caller's thread from getLimitList. It loads every
        // stored message of the four types and rewrites each one according to its type.
        TimerUtils.start("upgradeOldDataStructure");
        String[] types = new String[] { String.valueOf(Message.Type.VOICE.getValue()),
                String.valueOf(Message.Type.RECALL.getValue()), String.valueOf(Message.Type.VIDEO.getValue()),
                String.valueOf(Message.Type.VIDEO_CHECK.getValue()), };
        // Storage takes the numeric type codes as strings.
        List<Message> messageList = mQChatAgent.mSaveExecutor.queryMessagesByType(types);
        if (messageList != null && messageList.size() > 0) {
            for (Message message : messageList) {
                switch (message.getType()) {
                case RECALL:
                    // Recall: the nested content becomes a new ReCallMessageBody, and the recalled
                    // original is looked up by its server id within the same conversation.
                    String jsonString = getTargetContent(((ReCallMessageBody) message.getBody()).getMessage());
                    if (jsonString == null)
                        break;
                    ReCallMessageBody messageBody = new ReCallMessageBody(jsonString);
                    message.addBody(messageBody);
                    TimerUtils.start("upgradeDataStructure queryMsgByMsgSvrId MsgSvrId:" + messageBody.getRecallMsgSvrId());
                    Message rMessage = mQChatAgent.mSaveExecutor.queryMsgByMsgSvrId(message.getConversationId(), messageBody.getRecallMsgSvrId());
                    TimerUtils.stop();

                    // When the original is not found, rMessage refers to the recall message
                    // itself, so the delete and counter adjustment below apply to that message.
                    if (rMessage == null) {
                        rMessage = message;
                    } else {
                        // When the original is found, the recall notice takes over the original's
                        // time, so it sorts where the original message stood.
                        message.setMsgTime(rMessage.getMsgTime());
                    }
                    // The recall message is saved first. The counters are adjusted only after the
                    // delete, so queryLastMsg no longer sees the deleted message.
                    updateMessageContent(message);
                    TimerUtils.start("upgradeDataStructure deleteMessage MsgID:" + rMessage.getMsgId());
                    mQChatAgent.mSaveExecutor.deleteMessage(rMessage.getMsgId());
                    TimerUtils.stop();

                    updateRecallConversationContent(rMessage);
                    break;
                case VOICE:
                    // Voice: the nested content becomes a new audio body, the message is saved and
                    // the conversation preview is recomputed from the latest message.
                    jsonString = getTargetContent(((AudioMeaasgeBody) message.getBody()).getOriginalContent());
                    if (jsonString == null)
                        break;
                    AudioMeaasgeBody audioMeaasgeBody = new AudioMeaasgeBody(jsonString);
                    message.addBody(audioMeaasgeBody);
                    updateMessageContent(message);
                    updateConversationContent(message);
                    break;
                case VIDEO:
                    // Video: handled the same way as voice, with a VideoMessageBody built from the
                    // nested content.
                    jsonString = getTargetContent(((VideoMessageBody) message.getBody()).getOriginalContent());
                    if (jsonString == null)
                        break;
                    VideoMessageBody videoMessageBody = new VideoMessageBody(jsonString);
                    message.addBody(videoMessageBody);
                    updateMessageContent(message);
                    updateConversationContent(message);
                    break;
                case VIDEO_CHECK:
                    // Video check: the message whose server id the check body names is deleted
                    // from the same conversation, followed by the check message itself.
                    jsonString = getTargetContent(((VideoCheckMessageBody) message.getBody()).getOriginalContent());
                    VideoCheckMessageBody body = new VideoCheckMessageBody(jsonString);
                    long deleteMsgSvrId = body.getMsgSvrId();
                    if (mQChatAgent != null && mQChatAgent.mChatMgr != null) {
                        mQChatAgent.mSaveExecutor.deleteMessageByMsgSvrId(message.getConversationId(), deleteMsgSvrId);
                        mQChatAgent.mSaveExecutor.deleteMessage(message.getMsgId());
                    }
                    break;
                }
            }
        }
        TimerUtils.stop();
    }

    @Override
    public void asyncGetAllConversations(final QChatCallback callback) {
        // A null callback makes the call a no-op; nothing is queued.
        if (null == callback) {
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The migration runs before the query so the returned previews reflect rewritten
                // messages. The version is recorded only after upgradeDataStructure returns, so an
                // exception thrown inside it leaves the old version in place and the migration
                // runs again on the next call.
                if (PreferenceManagerLite.getIntPref(KEY_GROUPCHAT_DATASTRUCTURE_VERSION, 0) < GROUPCHAT_DATASTRUCTURE_VERSION) {
                    upgradeDataStructure();
                    PreferenceManagerLite.putIntPref(KEY_GROUPCHAT_DATASTRUCTURE_VERSION,
                            GROUPCHAT_DATASTRUCTURE_VERSION);
                }

                TimerUtils.start("asyncLoadConversation queryAllConversation");
                List<Conversation> conversations = mQChatAgent.mSaveExecutor.queryAllConversation();
                TimerUtils.stop();
                // A null result is reported as error -1, while an empty list counts as success.
                if (null != conversations) {
                    CallbackUtils.onSuccess(callback, conversations);
                } else {
                    CallbackUtils.onError(callback, -1, "query error");
                }
            }
        });
    }

    @Override
    public void asyncGetConversation(final long cid, final int count, final QChatCallback callback) {
        if (null == callback) {
            return;
        }

        // A non-positive id or count is rejected with -1001 before any work is queued.
        if ((0 >= cid) || (0 >= count)) {
            CallbackUtils.onError(callback, -1001, "conversation id is empty");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An unknown id is not an error. The callback gets a new, unsaved Group
                // conversation with no messages.
                Conversation conversation = doQueryConversation(cid);
                if (null == conversation) {
                    CallbackUtils.onSuccess(callback, new Conversation(cid, ChatType.Group));
                    return;
                }

                TimerUtils.start("asyncGetConversation queryMessagesByConversationId cid:" + cid + ", count:" + count);
                // Storage returns the count newest messages starting at offset 0. Reversing the
                // list puts the oldest of those first before it is attached.
                List<Message> messageList = mQChatAgent.mSaveExecutor.queryMessagesByConversationId(cid, 0, count);// 倒序，
                if (null != messageList) {
                    Collections.reverse(messageList);
                    conversation.setMessageList(messageList);
                }
                TimerUtils.stop();

                TimerUtils.start("asyncGetConversation queryUnReadMsgCount cid:" + cid);
                int unReadCount = mQChatAgent.mSaveExecutor.queryUnReadMsgCount(cid);
                TimerUtils.stop();
                conversation.setUnreadMessageCount(unReadCount);
                // With no unread messages there is no first-unread marker, so the conversation is
                // returned straight away.
                if (0 >= unReadCount) {
                    CallbackUtils.onSuccess(callback, conversation);
                    return;
                }

                long unreadMsgId;
                // Up to 99 unread messages, the marker is the first unread message. Beyond that,
                // queryLimitCountUnReadMsgId is asked with a limit of 99, so 150 and 1000 unread
                // both use the same limit.
                if (unReadCount <= 99) {
                    TimerUtils.start("asyncGetConversation queryFirstUnReadMsgId cid:" + cid);
                    unreadMsgId = mQChatAgent.mSaveExecutor.queryFirstUnReadMsgId(cid);
                    TimerUtils.stop();
                } else {
                    TimerUtils.start("asyncGetConversation queryLimitCountUnReadMsgId cid:" + cid + ", Limit:99");
                    unreadMsgId = mQChatAgent.mSaveExecutor.queryLimitCountUnReadMsgId(cid, 99);
                    TimerUtils.stop();
                }
                conversation.setFirstUnReadMsgId(unreadMsgId);// 第一条未读消息id;
                CallbackUtils.onSuccess(callback, conversation);
            }
        });
    }

    @Override
    public void asyncQueryAllUnReadCount(final QChatCallback callback) {
        // A null callback makes the call a no-op.
        if (null == callback) {
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncQueryAllUnReadCount queryAllConversationUnReadCount");
                // The total unread count across all conversations is delivered as the success
                // value.
                int allCount = mQChatAgent.mSaveExecutor.queryAllConversationUnReadCount();
                TimerUtils.stop();

                CallbackUtils.onSuccess(callback, allCount);
            }
        });
    }

    @Override
    public void asyncQueryDisturbUnReadCount(final QChatCallback callback) {
        // A null callback makes the call a no-op.
        if (null == callback) {
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncQueryDisturbUnReadCount queryDisturbConversationUnReadCount");
                // The total comes from queryDisturbConversationUnReadCount and is delivered as the
                // success value.
                int allCount = mQChatAgent.mSaveExecutor.queryDisturbConversationUnReadCount();
                TimerUtils.stop();

                CallbackUtils.onSuccess(callback, allCount);
            }
        });
    }

    @Override
    public void asyncSetAllMsgRead() {
        // Has no callback. All messages are marked read first, then every conversation's counters
        // are reset.
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncSetAllMsgRead setMessageAllRead");
                mQChatAgent.mSaveExecutor.setMessageAllRead();
                TimerUtils.stop();

                TimerUtils.start("asyncSetAllMsgRead setMessageAllRead");
                mQChatAgent.mSaveExecutor.setAllConversationRead();
                TimerUtils.stop();

                // Listeners receive null instead of an id here, so onChanged implementations have
                // to accept a null cid.
                dispatchConversationChangedListener(null);
            }
        });
    }

    @Override
    public void clearConversation(final long cid, final QChatCallback callback) {
        // A non-positive id is reported as error -1 and nothing is queued.
        if (0 >= cid) {
            CallbackUtils.onError(callback, -1, "conversationId is invalid");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("clearConversation deleteMessageByConversationId cid:" + cid);
                // The conversation row is reset only when deleting its messages reports success.
                // Otherwise the row is left as it was and error -1 is reported.
                boolean success = deleteMessageByConversationId(cid);
                TimerUtils.stop();
                if (success) {
                    // update table conversation
                    ContentValues values = new ContentValues();
                    // Zeroes the counters, sight time and preview so the emptied conversation
                    // matches its now-empty message list.
                    values.put("atCount", 0);
                    values.put("msgCount", 0);
                    values.put("sightTime", 0);
                    values.put("unReadCount", 0);
                    values.put("content", "");

                    TimerUtils.start("clearConversation updateConversation cid:" + cid);
                    mQChatAgent.mSaveExecutor.updateConversation(cid, values);
                    TimerUtils.stop();

                    // dispatch listeners
                    dispatchConversationChangedListener(cid);
                    CallbackUtils.onSuccess(callback, cid);
                } else {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                }
            }
        });
    }

    @Override
    public Conversation createConversation(long cid, ChatType type) {
        // The conversation object is returned immediately, and the save runs later on the
        // executor. A query issued right after this call may therefore not find it yet.
        final Conversation conversation = new Conversation(cid, type);
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("createConversation cid:" + conversation.getConversationId());
                mQChatAgent.mSaveExecutor.saveConversation(conversation);
                TimerUtils.stop();
            }
        });
        return conversation;
    }

    @Override
    public void deleteConversation(final long cid, final ConversationType conversationType, final QChatCallback callback) {
        // A non-positive id or a null type is reported as error -1 before any work is queued.
        if (0 >= cid || null == conversationType) {
            CallbackUtils.onError(callback, -1, "params is invalid");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Listeners are notified and success is reported only when storage reports the
                // delete succeeded.
                boolean success = doDeleteConversation(cid, conversationType);
                if (!success) {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                    return;
                } else {
                    dispatchConversationChangedListener(cid);
                    CallbackUtils.onSuccess(callback, cid);
                }
            }
        });
    }

    @Override
    public void deleteConversations(final List<Long> cids, final ConversationType conversationType,
            final QChatCallback callback) {
        // A null type, a null list or an empty list is rejected as error -1.
        if (null == conversationType || null == cids || 0 == cids.size()) {
            CallbackUtils.onError(callback, -1, "params is invalid");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = doDeleteConversations(cids, conversationType);
                if (!success) {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                    return;
                } else {
                    // After a successful batch delete, each id is dispatched and onSuccess is
                    // called once per id. The callback therefore receives cids.size() success
                    // calls, one with each id.
                    for (Long cid : cids) {
                        dispatchConversationChangedListener(cid);
                        CallbackUtils.onSuccess(callback, cid);
                    }
                }
            }
        });
    }

    /**
     * Deletes every message in the conversation and returns storage's success flag.
     */
    boolean deleteMessageByConversationId(long cid) {
        return mQChatAgent.mSaveExecutor.deleteMessageByConversationId(cid);
    }

    /**
     * Null entries are skipped. The list lock is held while each onChanged runs, so register and
     * unregister calls from other threads wait until dispatch ends.
     */
    void dispatchConversationChangedListener(Long cid) {
        synchronized (mConversationChangedListeners) {
            for (ConversationChangedListener listener : mConversationChangedListeners) {
                if (listener != null) {
                    listener.onChanged(cid);
                }
            }
        }
    }

    /**
     * Timed delete of one conversation of the given type; returns storage's success flag.
     */
    boolean doDeleteConversation(long cid, ConversationType conversationType) {
        TimerUtils.start("deleteConversation cid:" + cid);
        boolean success = mQChatAgent.mSaveExecutor.deleteConversation(cid, conversationType);
        TimerUtils.stop();
        return success;
    }

    /**
     * Timed delete of all listed conversations of the given type in a single storage call.
     */
    boolean doDeleteConversations(List<Long> cids, ConversationType conversationType) {
        TimerUtils.start("deleteConversation cid:" + cids);
        boolean success = mQChatAgent.mSaveExecutor.deleteConversations(cids, conversationType);
        TimerUtils.stop();
        return success;
    }

    /**
     * Timed lookup by id alone; returns null when storage has no such conversation.
     */
    Conversation doQueryConversation(long cid) {
        TimerUtils.start("doQueryConversation cid:" + cid);
        Conversation conv = mQChatAgent.mSaveExecutor.queryConversation(cid);
        TimerUtils.stop();
        return conv;
    }

    /**
     * Timed lookup of the GroupNotice-type conversation with the given id.
     */
    Conversation doQueryGroupNoticeConversation(long cid) {
        TimerUtils.start("doQueryGroupNoticeConversationn cid:" + cid);
        Conversation conv = mQChatAgent.mSaveExecutor.queryConversation(cid, ConversationType.GroupNotice);
        TimerUtils.stop();
        return conv;
    }

    /**
     * Runs the same version check and migration as asyncGetAllConversations, but synchronously on
     * the caller's thread. It then returns at most limit conversations exactly as storage returns
     * them.
     */
    public List<HistoryQHGroup> getLimitList(int limit) {
        if (PreferenceManagerLite.getIntPref(KEY_GROUPCHAT_DATASTRUCTURE_VERSION, 0) < GROUPCHAT_DATASTRUCTURE_VERSION) {
            upgradeDataStructure();
            PreferenceManagerLite
                    .putIntPref(KEY_GROUPCHAT_DATASTRUCTURE_VERSION, GROUPCHAT_DATASTRUCTURE_VERSION);
        }

        List<HistoryQHGroup> conversations = mQChatAgent.mSaveExecutor.queryLimitConversation(limit);

        return conversations;
    }

    @Override
    public void registConversationChangedListener(ConversationChangedListener listener) {
        // Null is ignored, and a listener already in the list, judged by equals, is not added
        // twice.
        if (null == listener) {
            return;
        }

        synchronized (mConversationChangedListeners) {
            if (!mConversationChangedListeners.contains(listener)) {
                mConversationChangedListeners.add(listener);
            }
        }
    }

    @Override
    public void saveGroupNoticeConversation(final Message msg, final QChatCallback callback) {
        // A null message is reported as error -1.
        if (null == msg) {
            CallbackUtils.onError(callback, -1, "invalid msg");
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Builds an update carrying this message as the latest, one extra unread message
                // and the message as a notice. updateNoticeConversation merges it into the stored
                // conversation of type GroupNotice, and success is then reported with a null
                // value.
                ConversationUpdateInfo updateInfo = new ConversationUpdateInfo(msg.getConversationId());
                updateInfo.updateLastMsg(msg);
                updateInfo.incUnreadCount();
                updateInfo.addNotice(msg);
                ConversationManagerImpl.this.updateNoticeConversation(ConversationType.GroupNotice, updateInfo);

                CallbackUtils.onSuccess(callback, null);
            }
        });
    }

    /**
     * 设置会话已读
     * 
     * @param cid
     */
    @Override
    public void setRead(final long cid, final ConversationType type) {
        // A non-positive id is ignored silently; this method has no callback.
        if (0 >= cid) {
            return;
        }
        // The sight time is taken when setRead is called, not when the queued job runs.
        final long sightTime = CommonUtils.currentSecond();
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean update = false;
                // For Normal conversations the messages are marked READ first, and the counters
                // are reset only if that update reports success. GroupNotice goes straight to the
                // counters. Any other type changes nothing.
                if (ConversationType.Normal == type) {
                    TimerUtils.start("resetUnreadCount updateMessageReadType cid:" + cid);
                    update = mQChatAgent.mSaveExecutor.updateMessageReadType(cid, ReadType.READ);
                    TimerUtils.stop();
                } else if (ConversationType.GroupNotice == type) {
                    update = true;
                }
                if (update) {
                    ContentValues values = new ContentValues();
                    values.put("unReadCount", 0);
                    values.put("atCount", 0);
                    values.put("sightTime", sightTime);

                    TimerUtils.start("resetUnreadCount updateConversation cid:" + cid);
                    boolean success = mQChatAgent.mSaveExecutor.updateConversation(cid, type, values);
                    TimerUtils.stop();

                    // Listeners are notified only when the conversation row update succeeded.
                    if (success) {
                        dispatchConversationChangedListener(cid);
                    }

                }
            }
        });
    }

    @Override
    public void setStick(final long cid, final ConversationType type, final int stick, final long stickTime) {
        // A non-positive id is ignored. The stick flag and time are written without a callback or
        // listener notification.
        if (0 >= cid) {
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("stick", stick);
                values.put("stickTime", stickTime);
                TimerUtils.start("setStick updateConversation cid:" + cid);
                mQChatAgent.mSaveExecutor.updateConversation(cid, type, values);
                TimerUtils.stop();
            }
        });
    }

    @Override
    public void unregistConversationChangedListener(ConversationChangedListener listener) {
        // Null is ignored, and removing a listener that is not registered changes nothing.
        if (null == listener) {
            return;
        }

        synchronized (mConversationChangedListeners) {
            if (mConversationChangedListeners.contains(listener)) {
                mConversationChangedListeners.remove(listener);
            }
        }
    }

    /**
     * Merges an update into the stored conversation keyed by id and type, and creates the row if
     * none exists.
     */
    void updateConversation(ConversationType type, ConversationUpdateInfo updateInfo) {
        if (null == updateInfo) {
            return;
        }

        // Without a last message there is nothing to show or count, so the update is dropped
        // before any storage access.
        Message msg = updateInfo.getLastMsg();
        if (null == msg) {
            return;
        }

        long cid = updateInfo.getConversationId();
        TimerUtils.start("updateConversation - queryConversation cid:" + cid);
        Conversation conv = mQChatAgent.mSaveExecutor.queryConversation(cid, type);
        TimerUtils.stop();
        if (null == conv) {
            ChatType convType;

            // A new conversation is Group when the message is a group chat message and Private
            // otherwise.
            if (Message.ChatType.GroupChat == msg.getChatType()) {
                convType = ChatType.Group;
            } else {
                convType = ChatType.Private;
            }

            // A new row takes its at-me and unread counts from updateInfo and the message as its
            // latest.
            conv = new Conversation(cid, convType);
            conv.setLastMessage(msg);
            conv.incUnreadMessageCount();
            conv.setConversationType(type);
            conv.setAtMeCount(updateInfo.getAtMeCount());
            conv.setUnreadMessageCount(updateInfo.getUnreadCount());

            TimerUtils.start("updateConversation - saveConversation");
            mQChatAgent.mSaveExecutor.saveConversation(conv);
            TimerUtils.stop();
        } else {
            Logger.i(
                    "QChatAgent",
                    " updateConversation - hasNotice:" + updateInfo.hasNotice() + ", conversationGroupStatus:"
                            + conv.getGroupStatus());
            // 只有当前会话为正常状态或者有通知时，才更新会话
            if (QHGroup.GroupStatus.NORMAL == conv.getGroupStatus() || updateInfo.hasNotice()) {
                // The update's counts are deltas added to the stored ones and clamped at 0. For
                // example, stored unread 1 plus -3 gives -2, which is stored as 0.
                int unreadCount = conv.getUnreadMessageCount() + updateInfo.getUnreadCount();
                if (unreadCount < 0) {
                    unreadCount = 0;
                }
                conv.setUnreadMessageCount(unreadCount);

                int atMeCount = conv.getAtMeCount() + updateInfo.getAtMeCount();
                if (atMeCount < 0) {
                    atMeCount = 0;
                }
                conv.setAtMeCount(atMeCount);

                // Only these columns are written: the counters, the message's status code, its
                // preview text, its direction (1 when sent, 0 otherwise), its time and its type
                // code.
                ContentValues values = new ContentValues();
                values.put("atCount", conv.getAtMeCount());
                values.put("unReadCount", conv.getUnreadMessageCount());
                values.put("status", msg.getStatus().getValue());
                values.put("content", MessageUtils.getLastMsgBrief(msg));
                values.put("isSend", CommonUtils.bool2int(msg.getDirect() == Direct.SEND));
                values.put("lastMsgTime", msg.getMsgTime());
                values.put("msgType", msg.getType().getValue());

                TimerUtils.start("updateConversation - updateConversation");
                mQChatAgent.mSaveExecutor.updateConversation(conv.getConversationId(), type, values);
                TimerUtils.stop();
            }
        }

        // Listeners are notified whether the row was created, updated or left unchanged because of
        // its group status.
        mQChatAgent.mConversationMgr.dispatchConversationChangedListener(cid);
    }

    /**
     * Applies the update to the conversation of type Normal.
     */
    void updateNormalConversation(ConversationUpdateInfo updateInfo) {
        updateConversation(ConversationType.Normal, updateInfo);
    }

    /**
     * Keeps a single conversation per type. The lookup and the update are keyed by type rather
     * than id, and the incoming id is written into the row. Counters are summed here without
     * clamping, and no listeners are notified.
     */
    void updateNoticeConversation(ConversationType type, ConversationUpdateInfo updateInfo) {
        if (null == updateInfo) {
            return;
        }

        Message msg = updateInfo.getLastMsg();
        if (null == msg) {
            return;
        }

        long cid = updateInfo.getConversationId();
        TimerUtils.start("updateConversation - queryConversation cid:" + cid);
        // Queried by type alone, so any existing conversation of this type is found whatever its
        // id.
        Conversation conv = mQChatAgent.mSaveExecutor.queryConversation(type);
        TimerUtils.stop();
        if (null == conv) {
            ChatType convType;

            if (Message.ChatType.GroupChat == msg.getChatType()) {
                convType = ChatType.Group;
            } else {
                convType = ChatType.Private;
            }

            conv = new Conversation(cid, convType);
            conv.setLastMessage(msg);
            conv.incUnreadMessageCount();
            conv.setConversationType(type);
            conv.setAtMeCount(updateInfo.getAtMeCount());
            conv.setUnreadMessageCount(updateInfo.getUnreadCount());

            TimerUtils.start("updateConversation - saveConversation");
            mQChatAgent.mSaveExecutor.saveConversation(conv);
            TimerUtils.stop();
        } else {
            Logger.i(
                    "QChatAgent",
                    " updateConversation - hasNotice:" + updateInfo.hasNotice() + ", conversationGroupStatus:"
                            + conv.getGroupStatus());
            // 只有当前会话为正常状态或者有通知时，才更新会话
            if (QHGroup.GroupStatus.NORMAL == conv.getGroupStatus() || updateInfo.hasNotice()) {
                int unreadCount = conv.getUnreadMessageCount() + updateInfo.getUnreadCount();
                conv.setUnreadMessageCount(unreadCount);

                int atMeCount = conv.getAtMeCount() + updateInfo.getAtMeCount();
                conv.setAtMeCount(atMeCount);

                ContentValues values = new ContentValues();
                // Writes the incoming id, so the shared row takes the id of the latest update.
                values.put("conversationId", cid);
                values.put("atCount", conv.getAtMeCount());
                values.put("unReadCount", conv.getUnreadMessageCount());
                values.put("status", msg.getStatus().getValue());
                values.put("content", MessageUtils.getLastMsgBrief(msg));
                values.put("isSend", CommonUtils.bool2int(msg.getDirect() == Direct.SEND));
                values.put("lastMsgTime", msg.getMsgTime());
                values.put("msgType", msg.getType().getValue());

                TimerUtils.start("updateConversation - updateConversation");
                mQChatAgent.mSaveExecutor.updateConversation(type, values);
                TimerUtils.stop();
            }
        }
    }

    @Override
    public void deleteConversation(final long cid, final ConversationType type, final long limitTime,
            final QChatCallback callback) {
        // A non-positive id or a null type is reported as error -1 before any work is queued.
        if (0 >= cid || null == type) {
            CallbackUtils.onError(callback, -1, "params is invalid");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Same flow as the two-argument delete, with limitTime passed on to storage.
                boolean success = doDeleteConversation(cid, type, limitTime);
                if (!success) {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                    return;
                } else {
                    dispatchConversationChangedListener(cid);
                    CallbackUtils.onSuccess(callback, cid);
                }
            }
        });
    }

    /**
     * Timed delete that hands limitTime to storage together with the id and type.
     */
    boolean doDeleteConversation(long cid, ConversationType type, long limitTime) {
        TimerUtils.start("deleteConversation cid:" + cid);
        boolean success = mQChatAgent.mSaveExecutor.deleteConversation(cid, type, limitTime);
        TimerUtils.stop();
        return success;
    }

    @Override
    public void deleteConversation(final long cid, final long lastMsgTime, final long lastMsgSvrId, final ConversationType conversationType, final QChatCallback callback) {
        // The id and lastMsgSvrId must be positive and the type non-null; lastMsgTime is passed
        // through unchecked.
        if ((0 >= cid) || (0 >= lastMsgSvrId) || (null == conversationType)) {
            CallbackUtils.onError(callback, -1, "params is invalid");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("deleteConversation cid:" + cid +
                        ", lastMsgTime:" + lastMsgTime + ",lastMsgSvrId:" + lastMsgSvrId);
                // Storage receives the last message's time and server id along with the id and
                // type. Listeners and the callback hear of success only when storage reports it.
                boolean success = mQChatAgent.mSaveExecutor.deleteConversation(cid, lastMsgTime, lastMsgSvrId, conversationType);
                TimerUtils.stop();
                if (!success) {
                    CallbackUtils.onError(callback, -1, "db delete failed");
                    return;
                } else {
                    dispatchConversationChangedListener(cid);
                    CallbackUtils.onSuccess(callback, cid);
                }
            }
        });

    }
}
