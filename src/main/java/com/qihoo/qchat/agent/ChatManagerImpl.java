/*
 * Implements the chat manager on top of the agent's storage executor. Save, update, query and
 * delete calls are forwarded to mQChatAgent.mSaveExecutor, and the asynchronous ones run as
 * Runnables on mQChatAgent.mExecutor, with results returned through CallbackUtils. After a message
 * write, the matching conversation row is created or patched with the newest message's brief,
 * direction, time, type and status, and then conversation listeners or the conversation list are
 * notified. Three listener registries each have their own lock object created in the constructor:
 * new-message lists keyed by filter type, recall listeners and delete listeners. The dispatch
 * methods deliver events to them synchronously while holding that lock.
 */
package com.qihoo.qchat.agent;

import android.content.ContentValues;
import android.text.TextUtils;

import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.DeleteMessageListener;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.chat.RecallMessageListener;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 对话内，处理单条消息相关操作
 */

class ChatManagerImpl extends ChatManager {

    private final String TAG = "ChatManagerImpl";

    /**
     * Owning agent, which supplies the background executor mExecutor, the storage executor
     * mSaveExecutor and the conversation manager used for change notifications.
     */
    private QChatAgent mQChatAgent;

    /**
     * Creates the three lock objects and the empty filter map before any registration can happen;
     * the delete and recall lists stay null until their first registration.
     */
    public ChatManagerImpl(QChatAgent agent) {
        mQChatAgent = agent;

        mNewMsgListenerLock = new Object();
        mRecallListenerLock = new Object();
        mDeleteListenerLock = new Object();

        // Field initializers run before this body, so the declared null is replaced here and the
        // map is never null afterwards; dispatchNewMessageListener relies on that and does not
        // check it.
        mNewMsgListeners = new HashMap<NewMessageListener.FilterType, List<NewMessageListener>>();
    }

    /**
     * Keeps the conversation row in step with a newly saved message, using the recipient id from
     * msg.getTo() as the conversation id. If no row exists, it creates one whose last message is
     * msg. Otherwise it overwrites the summary columns, so a message to id 42 patches conversation
     * 42.
     */
    private void checkConversation(Message msg) {
        long conversationId = msg.getTo().getId();

        TimerUtils.start("checkConversation queryConversation cid:" + conversationId);
        Conversation.ChatType conversationType = null;

        Conversation cv = mQChatAgent.mSaveExecutor.queryConversation(conversationId);

        TimerUtils.stop();

        if (cv == null) {
            // 无对应的conversation则生成一条
            conversationType = Message.ChatType.GroupChat == msg.getChatType() ? Conversation.ChatType.Group : Conversation.ChatType.Private;
            Conversation newCoversation = new Conversation(conversationId, conversationType);
            newCoversation.setLastMessage(msg);

            TimerUtils.start("checkConversation saveConversation cid:" + conversationId);
            mQChatAgent.mSaveExecutor.saveConversation(newCoversation);
            TimerUtils.stop();

            // Returns early because the new row already carries msg as its last message, so no
            // column patch is needed.
            return;
        }

        // 更新对应的conversation相关属性
        ContentValues cv2 = new ContentValues();
        cv2.put("content", MessageUtils.getLastMsgBrief(msg));
        cv2.put("isSend", CommonUtils.bool2int(msg.getDirect() == Message.Direct.SEND));
        // The time stored here is the current clock in seconds, whereas the delete paths copy the
        // remaining message's getMsgTime().
        cv2.put("lastMsgTime", CommonUtils.currentSecond());
        cv2.put("msgType", msg.getType().getValue());
        cv2.put("status", msg.getStatus().getValue());

        TimerUtils.start("checkConversation updateConversation cid:" + conversationId);
        // This two-argument update identifies the row by id alone, while the delete paths also
        // pass the conversation type.
        mQChatAgent.mSaveExecutor.updateConversation(cv.getConversationId(), cv2);
        TimerUtils.stop();

    }

    /**
     * Calls onReceived on each non-null listener of one filter bucket with the whole batch; a null
     * bucket means no one registered for that filter. Callers hold mNewMsgListenerLock.
     */
    private void doDispatchNewMessageListener(List<NewMessageListener> listeners, List<Message> msgs) {
        if (listeners == null) {
            return;
        }

        for (NewMessageListener ml : listeners) {
            if (ml != null) {
                ml.onReceived(msgs);
            }
        }
    }

    /**
     * 批量检索指定对话内的消息摘要，从后往前一条条消息检索
     *
     * @param conversationId - 对话ID
     * @param sinceMsgId     - 起始消息ID
     * @param count          - 条数
     * @param callback       - 结果回调
     */
    @Override
    public void asyncQueryMessageList(final long conversationId, final long sinceMsgId, final int count, final QChatCallback callback) {
        // Without a callback there is nowhere to deliver results, so the query is skipped
        // entirely.
        if (callback == null) {
            return;
        }

        // Validation errors are reported synchronously on the caller's thread with code -1001;
        // only the store query runs on the executor.
        if (conversationId <= 0) {
            CallbackUtils.onError(callback, -1001, "conversationId is empty");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncQueryMessageList queryMessagesByConversationId cid:" + conversationId + ", count:" +count);

                List<Message> msgs = mQChatAgent.mSaveExecutor.queryMessagesByConversationId(conversationId, sinceMsgId, count);

                TimerUtils.stop();

                if (msgs != null) {
                    // Reverses the stored order in place before delivery, so a result [9, 8, 7]
                    // reaches the callback as [7, 8, 9]; a null result is passed on as null.
                    Collections.reverse(msgs);
                }

                CallbackUtils.onSuccess(callback, msgs);
            }
        });
    }

    /**
     * 检索指定对话内指定范围的消息
     *
     * @param conversationId - 对话ID
     * @param msgIdFrom      - 起始消息ID
     * @param msgIdTo        - 结束消息ID
     * @param callback       - 结果回调
     */
    @Override
    public void asyncQueryRangeMessages(final long conversationId, final long msgIdFrom, final long msgIdTo, final QChatCallback callback) {
        if (callback == null) {
            return;
        }

        // msgIdFrom may be 0 while msgIdTo must be positive, so a range starting at the very
        // beginning is accepted.
        if (conversationId <= 0 || msgIdFrom < 0 || msgIdTo <= 0) {
            CallbackUtils.onError(callback, -1001, "conversationId or fromMsgId or toMsgId is invalid");
            return;
        }

        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("asyncQueryRangeMessages queryRangeMessagesByConversationId cid:" + conversationId + ", from:" + msgIdFrom + ", to:" + msgIdTo);

                List<Message> msgs = mQChatAgent.mSaveExecutor.queryRangeMessagesByConversationId(conversationId, msgIdFrom, msgIdTo);

                TimerUtils.stop();

                // The stored order is delivered unchanged, unlike asyncQueryMessageList which
                // reverses it.
                CallbackUtils.onSuccess(callback, msgs);
            }
        });
    }

    @Override
    public void asyncUpdateLastMessageTime() {
        // Refreshes GlobalConfig.lastMsgTime from the newest stored message time in the
        // background. When the store yields zero or a negative value, the current second is used
        // instead.
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long lastMsgTime = mQChatAgent.mSaveExecutor.queryLastMsgTime();
                GlobalConfig.lastMsgTime = lastMsgTime <= 0 ? CommonUtils.currentSecond() : lastMsgTime;
            }
        });
    }

    @Override
    protected void deleteMessage(final long conversationId, final Conversation.ConversationType cvType, final long msgId) {
        // Runs doDeleteMessage on the executor and discards its boolean result; no callback is
        // involved.
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                doDeleteMessage(conversationId, cvType, msgId);
            }
        });
    }

    @Override
    protected void destroy() {
        // Only the new-message map is cleared; the recall and delete lists and the conversation id
        // list keep their contents.
        synchronized (mNewMsgListenerLock) {
            if (mNewMsgListeners != null) {
                mNewMsgListeners.clear();
            }
        }
    }

    /**
     * Delivers one deleted message to every non-null delete listener in registration order. It
     * holds mDeleteListenerLock for the whole loop, so registration from other threads waits until
     * delivery ends.
     */
    void dispatchDeleteMessageListener(Message msg) {
        if (msg == null) {
            return;
        }

        synchronized (mDeleteListenerLock) {
            if (mDeleteListeners != null) {
                for (DeleteMessageListener l : mDeleteListeners) {
                    if (l != null) {
                        l.onDeleteReceived(msg);
                    }
                }
            }
        }
    }

    /**
     * A null or empty batch is dropped. Listeners of the given filter are called first, then those
     * registered for Any. When filter is itself Any, the second pass is skipped so those listeners
     * are not called twice.
     */
    void dispatchNewMessageListener(NewMessageListener.FilterType filter, List<Message> msgs) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }

        synchronized (mNewMsgListenerLock) {
            doDispatchNewMessageListener(mNewMsgListeners.get(filter), msgs);

            if (NewMessageListener.FilterType.Any != filter) {
                doDispatchNewMessageListener(mNewMsgListeners.get(NewMessageListener.FilterType.Any), msgs);
            }
        }

    }

    /**
     * Same delivery rules as delete events, but for recalled messages under mRecallListenerLock.
     */
    void dispatchRecallMessageListener(Message msg) {
        if (msg == null) {
            return;
        }

        synchronized (mRecallListenerLock) {
            if (mRecallListeners != null) {
                for (RecallMessageListener l : mRecallListeners) {
                    if (l != null) {
                        l.onRecallReceived(msg);
                    }
                }
            }
        }
    }


    /**
     * Deletes by local id synchronously and returns false only when the store reports failure. If
     * the newest remaining message has a lower id than the deleted one, the deleted message was
     * the latest and the summary is rewritten from the remaining one. For example, deleting 10
     * while 9 remains rewrites from 9, and deleting 5 while 10 remains changes nothing.
     */
    boolean doDeleteMessage(final long conversationId, final Conversation.ConversationType cvType, final long msgId) {
        TimerUtils.start("deleteMessage msgId:" + msgId);

        boolean result = mQChatAgent.mSaveExecutor.deleteMessage(msgId);

        TimerUtils.stop();

        if (!result) {
            return result;
        }

        // When no message remains, last is null and the conversation row is left untouched, yet
        // true is still returned.
        Message last = mQChatAgent.mSaveExecutor.queryLastMsg(conversationId);

        if (last != null && last.getMsgId() < msgId) {
            // 如果列表最后一条消息被删除了，更新对应的conversation相关属性
            ContentValues cv2 = new ContentValues();
            cv2.put("content", MessageUtils.getLastMsgBrief(last));
            cv2.put("isSend", CommonUtils.bool2int(last.getDirect() == Message.Direct.SEND));
            // Sets the remaining message's time.
            cv2.put("lastMsgTime", last.getMsgTime());
            cv2.put("msgType", last.getType().getValue());
            cv2.put("status", last.getStatus().getValue());

            TimerUtils.start("deleteMessage updateConversation cid:" + conversationId);
            mQChatAgent.mSaveExecutor.updateConversation(conversationId, cvType, cv2);
            TimerUtils.stop();

            // Conversation listeners are told only when the summary was actually rewritten.
            mQChatAgent.mConversationMgr.dispatchConversationChangedListener(conversationId);
        }

        return true;
    }

    /**
     * Synchronous lookup by local message id on the caller's thread, with no executor involved.
     */
    Message doQueryMessage(final long conversationId, final long msgId) {
        Message msg = mQChatAgent.mSaveExecutor.queryMsgById(conversationId, msgId);

        return msg;
    }

    /**
     * Synchronous lookup by server message id on the caller's thread.
     */
    Message doQueryMessageByMsgSvrId(final long conversationId, final long msgSvrId) {
        Message msg = mQChatAgent.mSaveExecutor.queryMsgByMsgSvrId(conversationId, msgSvrId);

        return msg;
    }

    /**
     * Writes the message, then for outgoing messages mirrors the send status into the conversation
     * row. A resend forces SENDING whatever the status field holds, while SUCCESS and FAIL are
     * copied as they are. Any other status leaves cvStatus at -1 and the row alone. Incoming
     * messages and failed writes skip the conversation step.
     */
    boolean doUpdateMessage(Message msg) {
        // msg must not be null, since getTraceId is called before any check.
        TimerUtils.start("updateMessage msg traceId:" + msg.getTraceId());
        boolean result = mQChatAgent.mSaveExecutor.updateMessage(msg);
        TimerUtils.stop();

        if (result && Message.Direct.SEND == msg.getDirect()) {
            ContentValues contentValues = new ContentValues();
            int cvStatus = -1;

            Message.Status status = msg.getStatus();

            if (msg.getIsResend()) {
                cvStatus = Message.Status.SENDING.getValue();
            } else if (Message.Status.SUCCESS == status) {
                cvStatus = Message.Status.SUCCESS.getValue();
            } else if (Message.Status.FAIL == status) {
                cvStatus = Message.Status.FAIL.getValue();
            }

            // The conversation row and the list notification change only when one of the three
            // statuses above was chosen.
            if (cvStatus >= 0) {
                contentValues.put("status", cvStatus);
                mQChatAgent.mSaveExecutor.updateConversation(msg.getConversationId(), contentValues);
                mQChatAgent.notifyConversationListChanged();
            }
        }
        return result;
    }

    boolean isListeningNewMsg(Long conversationId) {

        // Reports whether some new-message registration recorded this conversation id; matching
        // uses Long equality.
        synchronized (mNewMsgListenerLock) {
            return mConverstaionIdListForNewMsg.contains(conversationId);
        }
    }

    /**
     * 检索指定对话内指定的一条消息
     *
     * @param conversationId     - 对话ID
     * @param msgSvrId           - 对话内在数据库存储的消息索引
     */
    @Override
    public Message queryMessage(final long conversationId, final long msgSvrId) {
        // Delegates to the server-id lookup, so msgSvrId is compared against server ids, not local
        // row ids.
        return doQueryMessageByMsgSvrId(conversationId, msgSvrId);
    }

    /**
     * 批量获取未发送/发送中的消息
     *
     * @param sinceId - 起始消息ID
     * @param count   - 条数
     */
    @Override
    public List<Message> queryUnSendMessage(long sinceId, int count) {
        // A zero or negative count returns null rather than an empty list, and the store is not
        // queried.
        if (count <= 0) {
            return null;
        }

        TimerUtils.start("queryUnSendMessage msgId:" + sinceId + ", count:" + count);
        List<Message> msgs = mQChatAgent.mSaveExecutor.queryUnSendMessage(sinceId, count);

        TimerUtils.stop();

        return msgs;
    }

    /**
     * 注册消息删除监听回调
     *
     * @param listener - 回调
     */
    @Override
    public void registDeleteMessageListener(Long conversationId, DeleteMessageListener listener) {
        // conversationId plays no part, so delete listeners are global. A listener already present
        // (by equals) is ignored so it receives each event once.
        synchronized (mDeleteListenerLock) {
            if (listener == null) {
                return;
            }

            if (mDeleteListeners == null) {
                mDeleteListeners = new ArrayList<DeleteMessageListener>();
            }

            if (mDeleteListeners.contains(listener)) {
                return;
            }

            mDeleteListeners.add(listener);
        }
    }

    /**
     * 注册消息接收监听回调
     *
     * @param filter   - 规则器，推送过来的消息根据该规则分类
     * @param listener - 回调
     */
    @Override
    public void registNewMessageListener(Long conversationId, NewMessageListener.FilterType filter, NewMessageListener listener) {
        // Adds the listener to the list for its filter, creating that list on first use; a
        // listener already in the list is ignored, and then the id is not recorded either. A
        // non-null conversationId is added once to the single id list shared by all filters and
        // read by isListeningNewMsg.
        synchronized (mNewMsgListenerLock) {
            if (listener == null) {
                return;
            }

            if (!mNewMsgListeners.containsKey(filter)) {
                List<NewMessageListener> listeners = new ArrayList<NewMessageListener>();
                listeners.add(listener);
                mNewMsgListeners.put(filter, listeners);

                if (conversationId != null && !mConverstaionIdListForNewMsg.contains(conversationId)) {
                    mConverstaionIdListForNewMsg.add(conversationId);
                }
            } else {
                List<NewMessageListener> listeners = mNewMsgListeners.get(filter);
                if (listeners.contains(listener)) {
                    return;
                }

                listeners.add(listener);
                mNewMsgListeners.put(filter, listeners);

                if (conversationId != null && !mConverstaionIdListForNewMsg.contains(conversationId)) {
                    mConverstaionIdListForNewMsg.add(conversationId);
                }
            }
        }
    }

    /**
     * 注册消息撤回监听回调
     *
     * @param listener - 回调
     */
    @Override
    public void registRecallMessageListener(Long conversationId, RecallMessageListener listener) {
        // Same rules as delete registration: conversationId is unused, the list is created lazily
        // and duplicates are ignored.
        synchronized (mRecallListenerLock) {
            if (listener == null) {
                return;
            }

            if (mRecallListeners == null) {
                mRecallListeners = new ArrayList<RecallMessageListener>();
            }

            if (mRecallListeners.contains(listener)) {
                return;
            }

            mRecallListeners.add(listener);
        }
    }

    /**
     * 存储待发送的消息
     *
     * @param msg    - 等待发送消息体
     * @param callback - 发送结果
     */
    @Override
    protected void saveMessage(final Message msg, final QChatCallback callback) {
        // Inserts on the executor, treating a non-positive insert id as failure with error -1 and
        // no other change. On success, msg itself is marked READ and receives the new row id
        // before the conversation is created or patched. The callback therefore gets msg with its
        // local id set.
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {

                TimerUtils.start("saveMessage msg trace_id:" + msg.getTraceId());

                long insertId = mQChatAgent.mSaveExecutor.saveMessage(msg);

                TimerUtils.stop();

                if (insertId <= 0){
                    CallbackUtils.onError(callback, -1, "db insert failed");
                    return;
                }

                msg.setReadType(Message.ReadType.READ);
                msg.setMsgId(insertId);
                // Runs after the id is set, so a newly created conversation stores msg with its
                // local id as last message.
                checkConversation(msg);

                CallbackUtils.onSuccess(callback, msg);

            }
        });
    }

    List<Message> saveMessageList(List<Message> msgs) {
        // Null or empty input returns null without touching the store; otherwise the store's
        // returned list is passed back as is.
        if (msgs == null || msgs.isEmpty()) {
            return null;
        }

        List<Message> result = mQChatAgent.mSaveExecutor.saveMessageList(msgs);

        return result;
    }

    /**
     * 发送消息，重发的消息走更新，其余走存储
     *
     * @param msg    - 等待发送消息体
     * @param callback - 发送结果
     */
    @Override
    public void sendMessage(final Message msg, final QChatCallback callback) {
        // msg must not be null. Messages flagged as resend go through updateMessage, which
        // rewrites the row and sets the conversation status to SENDING; all others are inserted by
        // saveMessage.
        if (msg.getIsResend()) {
            this.updateMessage(msg, callback);
        } else {
            this.saveMessage(msg, callback);
        }
    }

    @Override
    public boolean testSaveMessages(List<Message> msgs) {
        // Stores the batch synchronously and returns true without inspecting the store's result.
        mQChatAgent.mSaveExecutor.saveMessageList(msgs);

        return true;
    }

    /**
     * 反注册消息删除监听回调
     *
     * @param listener - 回调
     */
    @Override
    public void unregistDeleteMessageListener(Long conversationId, DeleteMessageListener listener) {
        // Removes the listener if present; a null or unknown listener, or a list never created,
        // makes this a no-op, and conversationId is not consulted.
        synchronized (mDeleteListenerLock) {
            if (listener == null) {
                return;
            }

            if (mDeleteListeners == null) {
                return;
            }

            if (!mDeleteListeners.contains(listener)) {
                return;
            }

            mDeleteListeners.remove(listener);
        }
    }

    /**
     * 反注册消息回调
     *
     * @param filter   - 规则器，推送过来的消息根据该规则分类
     * @param listener - 回调
     */
    @Override
    public void unregistNewMessageListener(Long conversationId, NewMessageListener.FilterType filter, NewMessageListener listener) {
        synchronized (mNewMsgListenerLock) {
            // With a Long argument, List.remove picks remove(Object) and deletes by value, not by
            // index. The id is removed first, even when the listener is null or unknown, and since
            // each id is stored once, isListeningNewMsg turns false for it.
            if (conversationId != null) {
                mConverstaionIdListForNewMsg.remove(conversationId);
            }

            if (listener == null) {
                return;
            }

            if (!mNewMsgListeners.containsKey(filter)) {
                return;
            }

            List<NewMessageListener> listeners = mNewMsgListeners.get(filter);
            if (!listeners.contains(listener)) {
                return;
            }

            // An emptied list stays in the map under its filter key, so containsKey keeps
            // returning true for that filter.
            listeners.remove(listener);

            mNewMsgListeners.put(filter, listeners);
        }
    }

    /**
     * 反注册消息撤回监听回调
     *
     * @param listener - 回调
     */
    @Override
    public void unregistRecallMessageListener(Long conversationId, RecallMessageListener listener) {
        // Same no-op rules as delete unregistration, applied to recall listeners.
        synchronized (mRecallListenerLock) {
            if (listener == null) {
                return;
            }

            if (mRecallListeners == null) {
                return;
            }

            if (!mRecallListeners.contains(listener)) {
                return;
            }

            mRecallListeners.remove(listener);
        }
    }

    /**
     * 更新发送中的消息
     *
     * @param msg    - 等待发送消息体
     * @param callback - 发送结果
     */
    @Override
    public void updateMessage(final Message msg, final QChatCallback callback) {

        // Runs doUpdateMessage on the executor and maps its boolean to onSuccess with msg or to
        // onError with code -1.
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = doUpdateMessage(msg);

                if (result) {
                    CallbackUtils.onSuccess(callback, msg);
                } else {
                    CallbackUtils.onError(callback, -1, "db update failed");
                }
            }
        });
    }

    /**
     * 删除指定对话指定条消息
     *
     * @param conversationId - 对话ID
     * @param cvType         - 对话类型
     * @param msg            - 待删除消息
     */
    @Override
    public void deleteMessage(final long conversationId, final Conversation.ConversationType cvType, final Message msg) {
        // msg must not be null; both its local id and trace id are read before scheduling.
        final long msgId = msg.getMsgId();
        final String traceId = msg.getTraceId();
        // Returns silently, with no callback, when there is neither a positive id nor a trace id.
        if (msgId <= 0 && TextUtils.isEmpty(traceId)) {
            return;
        }
        mQChatAgent.mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TimerUtils.start("deleteMessage msgId:" + msgId);

                // A positive local id takes precedence, and the trace id is used only when no such
                // id exists.
                boolean result = (msgId > 0) ? mQChatAgent.mSaveExecutor.deleteMessage(msgId) : mQChatAgent.mSaveExecutor.deleteMessage(traceId);

                TimerUtils.stop();

                if (!result) {
                    return;
                }

                ContentValues cv2 = new ContentValues();
                Message last = mQChatAgent.mSaveExecutor.queryLastMsg(conversationId);

                // With no message left, the summary is cleared, the time is taken from the deleted
                // message and the unread count is reset to 0.
                if (last == null) {
                    // 对应会话没有任何消息存在
                    cv2.put("content", "");
                    cv2.put("lastMsgTime", msg.getMsgTime());
                    cv2.put("unReadCount", 0);
                } else if (last.getMsgId() < msgId) {
                    // 如果列表最后一条消息被删除了，更新对应的conversation相关属性
                    cv2.put("content", MessageUtils.getLastMsgBrief(last));
                    cv2.put("isSend", CommonUtils.bool2int(last.getDirect() == Message.Direct.SEND));
                    cv2.put("lastMsgTime", last.getMsgTime());
                    cv2.put("msgType", last.getType().getValue());
                    cv2.put("status", last.getStatus().getValue());
                    // The unread count is recounted from the store instead of being adjusted by
                    // one.
                    int unread = mQChatAgent.mSaveExecutor.queryUnReadMsgCount(conversationId);
                    cv2.put("unReadCount", unread);
                }

                // When the deleted message was not the latest, cv2 stays empty and neither the row
                // nor its listeners are touched.
                if (cv2.size() > 0) {
                    TimerUtils.start("deleteMessage updateConversation cid:" + conversationId);
                    mQChatAgent.mSaveExecutor.updateConversation(conversationId, cvType, cv2);
                    TimerUtils.stop();

                    mQChatAgent.mConversationMgr.dispatchConversationChangedListener(conversationId);
                }

            }
        });
    }

    /**
     * 更新消息
     *
     * @param msg - 等待更新的消息体
     */
    @Override
    public void updateMessage(Message msg) {
        // Synchronous row update without the conversation bookkeeping of doUpdateMessage; it does
        // nothing when the agent or its store is absent.
        if (mQChatAgent != null && mQChatAgent.mSaveExecutor != null) {
            mQChatAgent.mSaveExecutor.updateMessage(msg);
        }
    }

    /**
     * Conversation ids recorded at new-message registration; each id appears at most once and all
     * access is under mNewMsgListenerLock.
     */
    private List<Long> mConverstaionIdListForNewMsg = new ArrayList<Long>();

    /**
     * Null until the first delete registration; all access is under mDeleteListenerLock.
     */
    private List<DeleteMessageListener> mDeleteListeners;
    private Object mDeleteListenerLock;

    // 消息接收监听器
    private HashMap<NewMessageListener.FilterType, List<NewMessageListener>> mNewMsgListeners = null;
    private Object mNewMsgListenerLock;

    // 消息撤回监听器
    private List<RecallMessageListener> mRecallListeners;
    private Object mRecallListenerLock;
}
