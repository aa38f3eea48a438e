/*
 * Serves as the process-wide entry point of a chat SDK: it sets up a long-lived network link, logs
 * a user in by building the chat, conversation, group, user and contacts managers, and turns
 * pushed message packets into stored messages and conversation summaries. The required call order
 * is init, then login, then connectIM; connectIM asks a dispatcher for gateway lists and hands the
 * result to doLoginLongLink, which configures the link and logs in. Pushes arrive in
 * MarsLonglinkCallback and are handed to one single-thread executor, where doMsgResponse stores
 * them and receiveMsg requests the next batch when the server's last message ids have changed.
 * Group messages are sorted into check, recall, video-check, filtered and normal paths, and each
 * path updates storage, per-conversation counters and listeners. mLogoutLock, set by destroy and
 * cleared by login, makes queued work and new pushes return early.
 */
package com.qihoo.qchat.agent;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.ConversationUpdateInfo;
import com.qihoo.qchat.model.HistoryQHGroup;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QChatConnectErrorCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.ReCallMessageBody;
import com.qihoo.qchat.model.VideoCheckMessageBody;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.net.longlink.LonglinkCallback;
import com.qihoo.qchat.net.longlink.UserInfo;
import com.qihoo.qchat.proto.nano.Qchat;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.user.UserManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.QChat 主入口
 * 2.SDK初始化
 */

public class QChatAgent {
    /**
     * Preference key under which doUnCheckMessage stores the non-empty "txt" text of a check
     * message's content; each later check message with text overwrites it.
     */
    public static final String GROUPCHAT_VOICE_UNCHECK = "groupchat_voice_uncheck";

    /**
     * Per-conversation listener registered through addOnReceiveSelfMsgListener. checkSelfSendMsg
     * calls onReceivedSelfMsg for group messages whose sender is the current user, and only a true
     * return causes the message to be written back through the chat manager's updateMessage.
     * notifyMessageAdapter calls notifyDataChanged.
     */
    public interface OnReceiveSelfMsgListener {
        /**
         * 收到自己发送的消息
         * @param msg
         * @return true 表示已处理此消息
         */
        public boolean onReceivedSelfMsg(Message msg);

        /**
         * 通知消息发生变化
         */
        public void notifyDataChanged();

    }

    /**
     * Held only weakly in giftReceiveListenerRef. doGroupMsgResponse passes it every converted
     * gift message, including gifts the current user sent, before those self-sent gifts are
     * dropped from further handling.
     */
    public interface GiftReceiveListener {
        /**
         * 收到礼物消息
         * @param msg
         */
        public void onGiftMsgReceived(Message msg);
    }

    private final String TAG = "QChatAgent";
    /**
     * Created lazily by getInstance; login hands this same singleton field to every manager it
     * constructs.
     */
    private static QChatAgent mInstance = null;

    /**
     * These managers are null until the first login and are replaced with new instances on every
     * login; many call sites below check them for null because public calls and pushes can come
     * before login.
     */
    protected QHGroupManagerImpl mGroupMgr;
    protected ConversationManagerImpl mConversationMgr;
    protected ChatManagerImpl mChatMgr;
    protected UserManagerImpl mUserMgr;
    protected ContactsManagerImpl mContactsMgr;


    /**
     * Each manager getter returns null before the first login.
     */
    public ConversationManager getConversationManager() {
        return mConversationMgr;
    }

    public ChatManager getChatManager() {
        return mChatMgr;
    }

    public QHGroupManager getQHGroupManager() {
        return mGroupMgr;
    }

    public UserManager getUserManager() {
        return mUserMgr;
    }

    /**
     * 释放 QChatAgent SDK 资源
     */
    public synchronized void destroy() {

        // Raised first so that executor tasks already queued and long-link callbacks that arrive
        // during teardown see the lock and return before touching the managers being destroyed;
        // connectIM also refuses to run while it is set, and only login clears it.
        mLogoutLock = true;
        Logger.i(TAG, "destroy mLogoutLock :" + mLogoutLock);
        LongLinkManager.doLogout();
        if (mChatMgr != null) mChatMgr.destroy();
        if (mConversationMgr != null) mConversationMgr.destroy();
        if (mGroupMgr != null) mGroupMgr.destroy();
        if (mUserMgr != null) mUserMgr.destroy();
        if (mSaveExecutor != null) mSaveExecutor.destroy();
        GlobalConfig.destroy();

        // Clearing the user id makes isLogined false so a later login is accepted, and clearing
        // mInited means init must run again before that login.
        mCurUserId = null;
        mInited = false;
    }


    /**
     * mInited is set only by init and cleared only by destroy; a non-empty mCurUserId is what
     * isLogined treats as logged in.
     */
    private boolean mInited = false;
    private String mCurUserId = null;

    /**
     * Built anew by login; used for message reads, deletions, read-state updates, last-message
     * queries and database export.
     */
    protected SaveExecutor mSaveExecutor = null;

    /**
     * Stored by connectIM; MarsLonglinkCallback reports the action-1 login status to it.
     */
    private QChatConnectErrorCallback mLoginErrorCallback;
    /**
     * One worker thread, so pushed batches, fetch requests, read-state updates and asyncRun tasks
     * run strictly one at a time in the order they are queued.
     */
    protected ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * The id set sent with the most recent GetMsgReq; receiveMsg skips a request when
     * MessageUtils.compare reports the new ids match it, and the status-4 branch resets it to null
     * before queuing a fetch.
     */
    private Qchat.MsgIds mLastMsgIds = null;
    /**
     * True from destroy until the next accepted login.
     */
    private boolean mLogoutLock = false;

    public QChatAgent() {
    }

    public static QChatAgent getInstance() {
        if (mInstance == null) { //可能有不同步现象
            mInstance = new QChatAgent();
        }
        return mInstance;
    }

    /**
     * 1 设置SDK的APPID、日志是否开启。
     * 注: 执行前请检查config的参数是否正确
     */
    public synchronized void init(Context context, InitConfig config) {

        // Null arguments are ignored without changing mInited.
        if (context == null || config == null) {
            return;
        }

        // Long-link setup and the stored InitConfig are applied only while not yet inited; a
        // second init before destroy just leaves mInited true and does not replace the config.
        if (mInited == false) {
            GlobalConfig.appContext = context.getApplicationContext();

            LongLinkManager.doInit(GlobalConfig.appContext, config.logDirPath, new MarsLonglinkCallback());
            // Empty master, slave and port lists at init; the real gateway is configured later in
            // doLoginLongLink.
            LongLinkManager.config(new String[]{}, new String[]{}, new int[]{});
            LongLinkManager.enableConsoleLog(GlobalConfig.isLog);
            GlobalConfig.setInitConfig(config);
        }

        mInited = true;
    }

    public synchronized boolean isInited() {
        return mInited;
    }

    /**
     * 登入Im账号，需要在login之前先init
     */
    public synchronized void login(String userId) {
        Logger.i(TAG, "login start");
        // Login is silently ignored when init has not run, the id is empty, or a user is already
        // logged in; switching users therefore needs destroy first, since it is the only place
        // here that clears mCurUserId.
        if (!isInited()) {
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (isLogined()) {
            return;
        }

        // Lowering the lock re-enables push handling, executor tasks and connectIM for this
        // session.
        mLogoutLock = false;
        Logger.i(TAG, "login mLogoutLock:" + mLogoutLock);

        // The id is stored before the managers are built, so anything they read through getUserId
        // already sees the new user.
        mCurUserId = userId;

        //发送广播，登录成功
        EventBusManager.getInstance().getEventBus().post(new QChatLoginBean());

        // Fresh storage executor and managers for every login; each manager is given mInstance,
        // and the conversation manager is constructed last.
        mSaveExecutor = new SaveExecutor();
        mUserMgr = new UserManagerImpl(mInstance);
        mChatMgr = new ChatManagerImpl(mInstance);
        mGroupMgr = new QHGroupManagerImpl(mInstance);
        mContactsMgr = new ContactsManagerImpl(mInstance);
        mConversationMgr = new ConversationManagerImpl(mInstance);
    }

    /**
     * 聊天对话是否已经登录
     *
     * @return 聊天对话是否已经登录
     */
    public synchronized boolean isLogined() {
        // Logged in means a non-empty current user id; destroy resets it to null.
        return !TextUtils.isEmpty(mCurUserId);
    }

    /**
     * 获取当前登录的用户Id
     *
     * @return UserId
     */
    public synchronized String getUserId() {
        // Returns the four-letter text "null" when nobody is logged in, so callers such as
        // checkFilterNormalConversation can call equals on the result without a null check.
        return mCurUserId == null ? "null" : mCurUserId;
    }

    /**
     * 获取全局上下文环境
     */
    public Context getAppContext() {
        return GlobalConfig.appContext;
    }


    /**
     * Returns null before login, when the group manager does not exist yet.
     */
    public QHGroup getGroupInfo(long conversationId) {
        if (mGroupMgr != null) {
            return mGroupMgr.getGroupInfo(conversationId);
        }
        return null;
    }

    /**
     * Long-link callback registered once at init; packets are parsed on the calling thread while
     * the actual processing is queued on mExecutor.
     */
    class MarsLonglinkCallback implements LonglinkCallback {
        @Override
        public void onLonglinkGetMsg(int cmd, byte[] body) {
            Logger.i(TAG, "onLonglinkGetMsg cmd " + cmd);
            Qchat.Packet packet;
            try {
                switch (cmd) {
                    // Only command 20 is processed; every other command is logged and dropped.
                    case 20:
                        // The lock is tested here and again inside the task, because destroy can
                        // raise it after the task is queued but before the worker thread runs it.
                        if (isLogoutLock(QChatAgent.this)) {
                            Logger.i(TAG, "onLonglinkGetMsg mLogoutLock :" + isLogoutLock(QChatAgent.this));
                            return;
                        }
                        // A malformed body throws InvalidProtocolBufferNanoException, which is
                        // caught below, so that packet is only printed and skipped.
                        packet = Qchat.Packet.parseFrom(body);
                        Logger.i(TAG, packet.resp.pushMsg.toString());

                        // 产生消息后服务器会返回给我们最后信息的msgId，将其保存到全局变量中便于断线重连时使用。
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (isLogoutLock(QChatAgent.this)) {
                                    return;
                                }
                                // Order matters: the pushed messages are stored and dispatched
                                // first, then the push's lastMsgIds go to receiveMsg, which may
                                // send a GetMsgReq for the next batch.
                                dispatchMsgResponse(QChatAgent.this, packet.resp.pushMsg);
                                dispatchReceiveMsg(QChatAgent.this, packet.resp.pushMsg.lastMsgIds);
                            }
                        });
                        break;
                    default:
                        break;
                }
            } catch (InvalidProtocolBufferNanoException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLonglinkLoginStatus(int action, int longLinkStatus, final int errType, int errCode, String errMsg) {
            Logger.i(TAG, "onLonglinkLoginStatus, st:" + longLinkStatus + ", action:" + action + ", errType:" + errType + ", errMsg:" + errMsg);
            // Action 1 only forwards "need reinit" to the connect error callback, when one is set,
            // and skips the status switch entirely.
            if (action == 1) {
                Logger.i(TAG, "onLonglinkLoginStatus action:" + action);
                if (getLoginErrorCallback(QChatAgent.this) != null) {
                    getLoginErrorCallback(QChatAgent.this).onError(action, "need reinit");
                }
                return;
            }

            switch (longLinkStatus) {
                // For status 4 the stored ids are reset to null on the callback thread, then a
                // task reads ids from MessageUtils.getLastMsgIds and passes them to receiveMsg, so
                // the comparison there starts from null.
                case 4:
                    if (isLogoutLock(QChatAgent.this)) {
                        return;
                    }
                    setLastMsgIds(QChatAgent.this, null);
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (isLogoutLock(QChatAgent.this)) {
                                return;
                            }
                            Qchat.MsgIds lastMsgIds = MessageUtils.getLastMsgIds();
                            dispatchReceiveMsg(QChatAgent.this, lastMsgIds);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static accessors that the inner callback and the anonymous runnables use to read or set this
     * instance's private state.
     */
    static QChatConnectErrorCallback getLoginErrorCallback(QChatAgent instance) {
        return instance.mLoginErrorCallback;
    }

    static boolean isLogoutLock(QChatAgent instance) {
        return instance.mLogoutLock;
    }

    static void setLastMsgIds(QChatAgent instance, Qchat.MsgIds lastMsgIds) {
        instance.mLastMsgIds = lastMsgIds;
    }

    /**
     * Wraps the request in a Packet of msgType 19, serializes it with MessageNano and sends the
     * bytes over the long link.
     */
    private void getMsg(Qchat.GetMsgReq req) {
        Qchat.Packet packet = new Qchat.Packet();
        packet.msgType = 19;
        packet.req = new Qchat.Request();
        packet.req.getMsgReq = req;
        byte[] bytes = MessageNano.toByteArray(packet);
        LongLinkManager.getMsg(bytes);
    }

    /**
     * Synchronized so the compare-then-store of mLastMsgIds cannot interleave between callers.
     * Example: a push whose lastMsgIds compare equal to the ids of the previous request returns
     * here without sending anything; ids that differ are stored and requested.
     */
    private synchronized void receiveMsg(Qchat.MsgIds lastMsgIds) {
        Logger.i(TAG, "receiveMsg  compare start mLastMsgIds:" + mLastMsgIds + ", lastMsgIds:" + lastMsgIds);
        if(MessageUtils.compare(mLastMsgIds, lastMsgIds)){
            return;
        }
        Logger.i(TAG, "receiveMsg  compare end");
        mLastMsgIds = lastMsgIds;
        Qchat.GetMsgReq req = new Qchat.GetMsgReq();
        // A null id set is replaced by an empty MsgIds so the logged fields and the serialized
        // request never hold a null msgIds.
        if (mLastMsgIds == null) {
            req.msgIds = new Qchat.MsgIds();
        } else {
            req.msgIds = mLastMsgIds;
        }
        Logger.i(TAG, "receiveMsg msgIds, group:" + req.msgIds.group + ", private:" + req.msgIds.private_ + ", system:" + req.msgIds.system);
        getMsg(req);
    }


    /**
     * Group conversation ids whose messages are diverted away from storage; maintained by
     * checkFilterNormalConversation, addFilterConversationId and removeFileterConversationId,
     * always under its own lock.
     */
    private HashSet<Long> mFilterConversationIds = new HashSet<Long>();

    /**
     * Returns false and reports code -999 with "sdk not init" to a non-null callback when init has
     * not run.
     */
    private boolean checkIsInit(QChatCallback callback) {
        if (isInited()) {
            return true;
        }

        if (callback != null) {
            callback.onError(-999, "sdk not init");
        }

        Logger.i(TAG, "need init()");
        return false;
    }

    /**
     * 被踢出或退出的群组加入过滤列表，本人入群后移出过滤列表，群组解散后删除会话
     *
     * @return true表示 需要被过滤
     */
    private boolean checkFilterNormalConversation(Message msg) {
        // A null message is never filtered.
        if (msg == null) {
            return false;
        }

        Long conversationId = msg.getConversationId();
        // Conversation ids of zero or below are never filtered and never touch the filter set.
        if (conversationId <= 0) {
            return false;
        }

        // Notice messages are judged by their group action first; some actions return a verdict
        // directly, while others only adjust the filter set and fall through to the membership
        // check at the end.
        if (Message.Type.NOTICE == msg.getType()) {
            try {
                NoticeMessageBody bodyMsg = (NoticeMessageBody) msg.getBody();
                QHGroup.Action action = bodyMsg.getAction();
                // A JOIN whose operator is the current user removes the conversation from the
                // filter set, and the fall-through check then returns false for it; a JOIN by
                // someone else is filtered only while the conversation is still in the set.
                if (QHGroup.Action.JOIN == action) {
                    if (QChatAgent.getInstance().getUserId().equals(bodyMsg.getOperatorId())) {
                        //本人操作
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds != null) {
                                mFilterConversationIds.remove(conversationId);
                            }
                        }
                    }
                } else if (QHGroup.Action.NEWER_JOIN_NOTICE == action) {
                    if (QChatAgent.getInstance().getUserId().equals(bodyMsg.getOperatorId())) {
                        //本人操作
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds != null) {
                                mFilterConversationIds.remove(conversationId);
                            }
                        }
                    }
                } else if (QHGroup.Action.KICK == action) {
                    if (bodyMsg.isToMe()) {
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds == null) {
                                mFilterConversationIds = new HashSet<>();
                            }
                            mFilterConversationIds.add(conversationId);
                        }
                    }
                    return !bodyMsg.isToMeOrAdmin(conversationId);
                } else if (QHGroup.Action.QUIT == action) {
                    if (bodyMsg.isToMe()) {
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds == null) {
                                mFilterConversationIds = new HashSet<>();
                            }
                            mFilterConversationIds.add(conversationId);
                        }
                    }

                    return bodyMsg.isToMe() && !bodyMsg.isOwner();
                } else if (QHGroup.Action.DISSOLVE_GROUP == action) {
                    if (bodyMsg.isToMe()) {
                        if (mConversationMgr != null) {
                            mConversationMgr.deleteConversation(conversationId, Conversation.ConversationType.Normal, null);
                        }
                    }
                    return true;
                } else if (QHGroup.Action.APPLY_JOIN_GROUP == action) {
                    return true;
                } else if (QHGroup.Action.RENAME == action) {
                    return false;
                } else if (QHGroup.Action.EXCHANGE_OWNER == action) {
                    return false;
                } else if (QHGroup.Action.GRANT_ADMIN == action) {
                    return false;
                } else if (QHGroup.Action.ACTIVE_STATUS_CHANGE == action) {
                    return false;
                } else if (QHGroup.Action.RECOVER_ADMIN == action) {
                    return false;
                } else if (QHGroup.Action.BANNED_MEMBER == action) {
                    return !bodyMsg.isToMe();
                }
            } catch (Throwable e) {

            }
        }
        // Non-notice messages, and notice actions without a direct return, are filtered exactly
        // when their conversation id is in the set; an empty set filters nothing.
        synchronized (mFilterConversationIds) {
            if (mFilterConversationIds == null || mFilterConversationIds.isEmpty()) {
                return false;
            }

            if (mFilterConversationIds.contains(conversationId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Handles the private, group and system parts of one push in that order; only the group part
     * is stored here, while the private and system handlers just report whether any messages were
     * present. Any non-empty part triggers a single conversation-list change notification.
     */
    private void doMsgResponse(Qchat.PushMsg pushMsg) {
        if (pushMsg == null) {
            return;
        }
        boolean privateSaved = doPrivateMsgResponse(pushMsg.privateMsg);
        Logger.i(TAG, "msg doMsgResponse privateSaved : " + privateSaved);

        // TimerUtils start and stop bracket the group handler for timing logs.
        TimerUtils.start("doGroupMsgResponse");
        boolean groupSaved = doGroupMsgResponse(pushMsg.groupMsg);
        TimerUtils.stop();
        Logger.i(TAG, "msg doMsgResponse groupSaved:" + groupSaved);

        boolean systemSaved = doSystemMsgResponse(pushMsg.systemMsg);
        Logger.i(TAG, "msg doMsgResponse systemSaved:" + systemSaved);

        if (privateSaved || groupSaved || systemSaved) {
            notifyConversationListChanged();
        }
    }

    private boolean doSystemMsgResponse(Qchat.Msg[] msgs) {
        return msgs != null && msgs.length > 0;
    }

    private boolean doPrivateMsgResponse(Qchat.Msg[] msgs) {
        return msgs != null && msgs.length != 0;
    }

    /**
     * Passes null to the conversation manager, so listeners get a change notice without a specific
     * conversation.
     */
    protected void notifyConversationListChanged() {
        if (mConversationMgr != null) {
            mConversationMgr.dispatchConversationChangedListener(null);
        }
    }


    private boolean doGroupMsgResponse(final Qchat.Msg[] msgs) {
        if (msgs == null || msgs.length == 0) {
            return false;
        }
        // Only the last message's sendTime is compared, and the global value never decreases.
        // Example: lastMsgTime 100 and a batch ending at sendTime 90 leaves 100; a batch ending at
        // 120 raises it to 120.
        GlobalConfig.lastMsgTime = Math.max(GlobalConfig.lastMsgTime , msgs[msgs.length - 1].sendTime);
        // The current user's id is parsed once per batch for the at-me checks below.
        long currentUserId = CommonUtils.str2long(getInstance().getUserId());

        List<Message> saveMessageList = new ArrayList<Message>();
        final List<Message> recallMessageList = new ArrayList<>();
        final List<Message> videoCheckList = new ArrayList<>();
        final List<Message> noticeMessageList = new ArrayList<>();
        final List<Qchat.Msg> checkList = new ArrayList<Qchat.Msg>();
        Map<Long, BizUser> userMap = new HashMap<>();
        final Map<Long, ConversationUpdateInfo> infoMap = new HashMap<>();
        // Each non-null message takes exactly one route: raw check messages, then recall, video
        // check, filtered, or normal for the converted ones.
        for (Qchat.Msg m : msgs) {
            if (m != null) {
                int msgType = m.msgType;
                // Check messages stay in raw form and are handled by doUnCheckMessage after the
                // rest of the batch has been stored.
                if (msgType == Message.Type.CHECK.getValue()) {
                    checkList.add(m);
                } else {
                    Message message = MessageUtils.getMessage(m, Message.ChatType.GroupChat);
                    // Messages that MessageUtils cannot convert are dropped without any trace.
                    if (message == null) {
                        continue;
                    }
                    // The gift listener sees every gift, including those sent by the current user,
                    // before self-sent gifts are skipped on the next lines.
                    if(message.getType() == Message.Type.GIFT){
                        onGiftReceived(message);
                    }
                    BizUser from = message.getFrom();
                    if(message.getType() == Message.Type.GIFT && from !=null && TextUtils.equals(String.valueOf(from.getUserId()), UserUtilsLite.getUserId())) {
                        // 自己发送的礼物消息不做处理
                        continue;
                    }

                    // The new-message flag and the self-send handling apply before routing, so
                    // recall, video-check and filtered messages also pass through
                    // checkSelfSendMsg.
                    message.isNewMsg = true;
                    checkSelfSendMsg(message);

                    Long conversationId = message.getConversationId();
                    ConversationUpdateInfo updateInfo = null;

                    if (isRecallMessageType(message)) {
                        recallMessageList.add(message);
                    } else if (Message.Type.VIDEO_CHECK == message.getType()) {
                        videoCheckList.add(message);
                    } else if (checkFilterNormalConversation(message)) {
                        noticeMessageList.add(message);
                    } else {
                        // One ConversationUpdateInfo per conversation collects the whole batch, so
                        // each conversation is written once. Example: three unread savable
                        // messages for conversation 7 give one entry with the unread count raised
                        // three times and the last message taken from the last updateLastMsg call.
                        updateInfo = infoMap.get(conversationId);
                        if (updateInfo == null) {
                            updateInfo = new ConversationUpdateInfo(conversationId);
                            infoMap.put(conversationId, updateInfo);
                        }

                        // Notices in kept conversations both feed the summary through addNotice
                        // and are passed to the group notice listeners.
                        if (Message.Type.NOTICE == message.getType()) {
                            updateInfo.addNotice(message);
                            noticeMessageList.add(message);
                        }

                        // Only messages that canSaveDBMsg accepts are saved and affect the last
                        // message, unread count and at-me count.
                        if (MessageUtils.canSaveDBMsg(message)) {
                            BizUser sendUser = message.getFrom();
                            if (sendUser != null && !TextUtils.isEmpty(sendUser.getNickname())) {
                                // Senders that have a nickname are gathered by id; a later message
                                // from the same sender overwrites the earlier entry.
                                userMap.put(sendUser.getId(), sendUser);
                            }

                            // A conversation currently watched for new messages gets its messages
                            // stored as read, and this happens before the unread test further
                            // down.
                            if (mChatMgr != null && mChatMgr.isListeningNewMsg(conversationId)) {
                                message.setReadType(Message.ReadType.READ);
                            }

                            saveMessageList.add(message);

                            updateInfo.updateLastMsg(message);
                            if (MessageUtils.isUnreadMsg(message)) {
                                updateInfo.incUnreadCount();
                            }
                            if (MessageUtils.isAtMeMsg(message, currentUserId)) {
                                updateInfo.incAtMeCount();
                            }
                        }
                    }
                }
            }
        }


        TimerUtils.start("doGroupMsgResponse -- updateBizUser");
        // User records are updated for every conversation touched by this batch, before the
        // messages are saved.
        if (mUserMgr != null) {
            mUserMgr.updateBizUser(infoMap.keySet(), userMap.values());
        }
        TimerUtils.stop();

        TimerUtils.start("doGroupMsgResponse -- saveMessageList");
        if (mChatMgr != null) {
            // The list returned by saveMessageList replaces the local one, and that returned list
            // is what the new-message listeners receive below.
            saveMessageList = mChatMgr.saveMessageList(saveMessageList);
        }
        TimerUtils.stop();

        TimerUtils.start("doGroupMsgResponse -- updateNormalConversation");
        //更新sqlite对话提要中 最后一条消息，未读消息数 是否@我
        if (mConversationMgr != null) {
            for (ConversationUpdateInfo info2 : infoMap.values()) {
                mConversationMgr.updateNormalConversation(info2);
            }
        }
        TimerUtils.stop();

        // Listeners are notified only after the database and conversation summaries have been
        // written.
        if (mChatMgr != null) {
            mChatMgr.dispatchNewMessageListener(NewMessageListener.FilterType.Group, saveMessageList);
        }
        if (mGroupMgr != null) {
            for (Message notice : noticeMessageList) {
                mGroupMgr.dispatchGroupNoticeChangeListener(notice);
            }
        }

        // Recall, check and video-check handling run after this batch's normal messages have
        // already gone through saveMessageList.
        doRecallMessage(recallMessageList);
        doUnCheckMessage(checkList);
        doCheckVideoMessage(videoCheckList);
        // Returns true for any non-empty batch, even when every message was dropped or filtered.
        return true;
    }

    /**
     * The listener is held weakly; once it has been collected, gifts are ignored without error.
     */
    public void onGiftReceived(Message msg) {
        if(giftReceiveListenerRef == null) return;
        GiftReceiveListener listener = giftReceiveListenerRef.get();
        if(listener == null) return;
        listener.onGiftMsgReceived(msg);
    }

    /**
     * Only messages sent by the current user proceed, comparing the sender id as text with
     * UserUtilsLite.getUserId; local_gif images are skipped before that test.
     */
    private void checkSelfSendMsg(Message msg) {
        if (msg == null) {
            return;
        }

        if (msg.getBody() instanceof ImageMessageBody
                && "local_gif".equals(((ImageMessageBody) msg.getBody()).getPic_type())) {
            // 本地gif不处理
            return;
        }
        BizUser from = msg.getFrom();
        if (from == null) {
            return;
        }
        if (!TextUtils.equals(String.valueOf(from.getUserId()), UserUtilsLite.getUserId())) {
            return;
        }

        // 保存自己的角色
        UserCache.setActiveMark(msg.getConversationId(), msg.getActiveMark());
        UserCache.setRole(msg.getConversationId(), msg.getRole());

        // 发送到自己的回调
        QChatAgent.OnReceiveSelfMsgListener onReceiveSelfMsgListener = getOnReceiveSelfMsgListener(msg.getConversationId());
        if (onReceiveSelfMsgListener == null) {
            return;
        }
        // Only a message that the listener reports as consumed is written back to storage.
        if (!onReceiveSelfMsgListener.onReceivedSelfMsg(msg)) {
            // 若没有被消费
            return;
        }

        // 更新到数据库上
        if (mChatMgr == null) {
            return;
        }
        mChatMgr.updateMessage(msg);
    }

    /**
     * Listeners are held weakly per conversation id; adding another for the same id replaces the
     * previous one, and a collected listener reads back as null.
     */
    private final LongSparseArray<WeakReference<OnReceiveSelfMsgListener>> onReceivedSelfMsgListenerMap = new LongSparseArray<WeakReference<OnReceiveSelfMsgListener>>();

    public void addOnReceiveSelfMsgListener(long conversationId, OnReceiveSelfMsgListener msgListener) {
        synchronized (onReceivedSelfMsgListenerMap) {
            onReceivedSelfMsgListenerMap.put(conversationId, new WeakReference<OnReceiveSelfMsgListener>(msgListener));
        }
    }

    public OnReceiveSelfMsgListener getOnReceiveSelfMsgListener(long conversationId) {
        WeakReference<OnReceiveSelfMsgListener> listenerRef;
        synchronized (onReceivedSelfMsgListenerMap) {
            listenerRef = onReceivedSelfMsgListenerMap.get(conversationId);
        }
        if (listenerRef == null)
            return null;
        return listenerRef.get();
    }

    /**
     * Does nothing when the conversation has no live listener.
     */
    public void notifyMessageAdapter(long conversationId) {
        OnReceiveSelfMsgListener listener = getOnReceiveSelfMsgListener(conversationId);
        if (listener == null) {
            return;
        }
        listener.notifyDataChanged();
    }

    /**
     * Runs on the same single worker as push handling, so the task is ordered with queued batches.
     */
    public void asyncRun(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * A null id is ignored; the set is only changed under its own lock.
     */
    protected void addFilterConversationId(Long conversationId) {
        if (conversationId == null) {
            return;
        }

        synchronized (mFilterConversationIds) {
            if (mFilterConversationIds == null) {
                mFilterConversationIds = new HashSet<>();
            }

            mFilterConversationIds.add(conversationId);
        }
    }

    /**
     * Removes the id from the filter set, so messages in that conversation are no longer diverted
     * by the membership check.
     */
    protected void removeFileterConversationId(Long conversationId) {
        if (conversationId == null) {
            return;
        }

        synchronized (mFilterConversationIds) {
            if (mFilterConversationIds == null) {
                mFilterConversationIds = new HashSet<>();
            }

            mFilterConversationIds.remove(conversationId);
        }
    }

    private void doLoginLongLink(String token, JSONObject data) {
        Logger.i(TAG, " doLoginLongLink");
        //设置线路

        if (!setLongLinkConfig(data)) {
            boolean isDebug = GlobalConfig.isDebug;
            if (!isDebug) {
                Logger.i(TAG, " doLoginLongLink security ip");
                LongLinkManager.config(new String[]{"203.0.113.1", "203.0.113.2"},
                        new String[]{"203.0.113.3", "203.0.113.4", "203.0.113.5"},
                        new int[]{80, 443});
            }
        }

        // Without an InitConfig nothing is sent and login stops here.
        InitConfig initConfig = GlobalConfig.getInitConfig();
        if (initConfig == null) {
            Logger.i(TAG, "doLoginLongLink initConfig is null");
            return;
        }

        Logger.i(TAG, "LongLink login, app_id:" + initConfig.appID + ", dev_id:" + initConfig.deviceID + ", user_id:" + getUserId());
        // The login record combines the init config's app and device ids, the current user id as
        // returned by getUserId, the token, and the global device type and SDK version.
        UserInfo userInfo = new UserInfo();
        userInfo.app_id = initConfig.appID;
        userInfo.dev_id = initConfig.deviceID;
        userInfo.user_id = getUserId();
        userInfo.token = token;
        userInfo.dev_type = GlobalConfig.longLinkDevType;
        userInfo.sdk_ver = GlobalConfig.longLinkSDKVersion;
        // Before login, the link is told it is active when the group manager reports at least one
        // normal group.
        LongLinkManager.onActive(mGroupMgr.getAllNormalGroupCount() > 0);
        LongLinkManager.doLogin(userInfo);
    }

    /**
     * Requires init, no logout lock, a stored InitConfig and a non-empty token. The callback is
     * stored before the token check, so even an empty-token call replaces it; the dispatcher
     * result then drives doLoginLongLink.
     */
    public void connectIM(final String token, boolean forceRefresh, QChatConnectErrorCallback errorCallback) {
        if (!checkIsInit(errorCallback)) {
            return;
        }
        if (mLogoutLock) {
            return;
        }
        InitConfig initConfig = GlobalConfig.getInitConfig();
        if (initConfig == null) {
            Logger.i(TAG, "connectIM initConfig is null");
            return;
        }

        mLoginErrorCallback = errorCallback;

        if (TextUtils.isEmpty(token)) {
            return;
        }

        Dispatcher dispatcher = new Dispatcher();
        dispatcher.getData(forceRefresh, initConfig.appID, initConfig.deviceID, new DispatcherDataCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                // On dispatcher failure, non-debug builds still log in with null data, which makes
                // doLoginLongLink fall back to the fixed gateway lists; debug builds stop here.
                Logger.i(TAG, "login Dispatcher error:" + errCode + ", errmsg:" + errMsg);
                if (!GlobalConfig.isDebug) {
                    dispatchLoginLongLink(QChatAgent.this, token, null);

                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                dispatchLoginLongLink(QChatAgent.this, token, data);
            }
        });
    }

    /**
     * Returns true only when all three arrays exist and have been applied; a missing array or any
     * throwable gives false. Example: master ["a"], slave ["b"], ports [443] leads to
     * config(["a"], ["b"], [443]); a non-numeric port is read by optInt as 0.
     */
    private boolean setLongLinkConfig(JSONObject data) {
        if (data == null) {
            return false;
        }
        try {
            Logger.i(TAG, " setLongLinkConfig data:" + data.toString());
            JSONArray masterIps = data.optJSONArray("gateway_master_ips");
            JSONArray slaveIps = data.optJSONArray("gateway_slave_ips");
            JSONArray ports = data.optJSONArray("gateway_ports");
            if (masterIps == null || slaveIps == null || ports == null) {
                return false;
            }
            String[] masterIpsStr = new String[masterIps.length()];
            for (int i = 0; i < masterIps.length(); i++) {
                masterIpsStr[i] = masterIps.optString(i);
            }

            String[] slaveIpsStr = new String[slaveIps.length()];
            for (int i = 0; i < slaveIps.length(); i++) {
                slaveIpsStr[i] = slaveIps.optString(i);
            }

            int[] portsInt = new int[ports.length()];
            for (int i = 0; i < ports.length(); i++) {
                portsInt[i] = ports.optInt(i);
            }
            LongLinkManager.config(masterIpsStr, slaveIpsStr, portsInt);
            return true;
        } catch (Throwable e) {
            return false;
        }

    }

    /**
     * Debug mode also enables console logging even when the global logging flag is off.
     */
    public void setDebugMode(boolean isDebug) {
        GlobalConfig.isDebug = isDebug;
        LongLinkManager.enableConsoleLog(GlobalConfig.isLog || isDebug);
    }

    public void exportDB() {
        if (mSaveExecutor != null) mSaveExecutor.exportDB();

    }

    /**
     * Queued on the worker; skipped when the logout lock has been raised by the time it runs.
     */
    public void updateMessageRead(final long msgId, final boolean isLastMsg) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isLogoutLock(QChatAgent.this)) {
                    return;
                }
                mSaveExecutor.updateMessageRead(msgId, isLastMsg);
            }
        });
    }

    public SaveExecutor getSaveExecutor() {
        return mSaveExecutor;
    }

    /**
     * Saves one message and makes it the last message of its conversation; the map holds a single
     * entry, and unread and at-me counts are left unchanged.
     */
    public void insertCardMessage(Message msg) {
        if (msg == null) {
            return;
        }
        List<Message> saveMessageList = new ArrayList<>();
        Map<Long, ConversationUpdateInfo> infoMap = new HashMap<>();

        Long conversationId = msg.getConversationId();

        ConversationUpdateInfo updateInfo = infoMap.get(conversationId);
        if (updateInfo == null) {
            updateInfo = new ConversationUpdateInfo(conversationId);
            infoMap.put(conversationId, updateInfo);
        }
        updateInfo.updateLastMsg(msg);
        saveMessageList.add(msg);

        if (mChatMgr != null) {
            mChatMgr.saveMessageList(saveMessageList);
        }
        //更新sqlite对话提要中 最后一条消息，未读消息数 是否@我
        //todo 未更新未读消息数
        for (final ConversationUpdateInfo info2 : infoMap.values()) {
            if (mConversationMgr != null) {
                mConversationMgr.updateNormalConversation(info2);
            }
        }
    }

    /**
     * Sets the message as its conversation's last message without saving it, then passes it to the
     * group notice listeners.
     */
    public void updateNormalConversation(Message msg){
        if (msg == null) {
            return;
        }

        ConversationUpdateInfo info = new ConversationUpdateInfo(msg.getConversationId());
        info.updateLastMsg(msg);
        if (mConversationMgr != null) {
            mConversationMgr.updateNormalConversation(info);
        }
        if (mGroupMgr != null) {
            mGroupMgr.dispatchGroupNoticeChangeListener(msg);
        }
    }

    public String getLogFilename() {
        return LongLinkManager.getLogFilename();
    }

    private boolean isRecallMessageType(Message message) {
        if (message == null) {
            return false;
        }

        return Message.Type.RECALL == message.getType();
    }

    private boolean isUnRead(long conversationId, long msgSvrId) {
        Message message = mChatMgr.queryMessage(conversationId, msgSvrId);

        return message.getReadType() == Message.ReadType.UNREAD;
    }

    /**
     * Same queueing and lock check as the id-based variant, but hands the whole message to the
     * storage executor.
     */
    public void updateMessageRead(final Message msg) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isLogoutLock(QChatAgent.this)) {
                    return;
                }
                mSaveExecutor.updateMessageRead(msg);
            }
        });
    }

    public void onForeground(boolean fore) {
        Logger.i(TAG, "onForeground, isForeground:" + fore);
        // Forwards the foreground flag to the long link unchanged.
        LongLinkManager.onForeground(fore);
    }

    /**
     * Static bridges that let the anonymous callbacks call this instance's private handlers.
     */
    static void dispatchLoginLongLink(QChatAgent instance, String token, JSONObject data) {
        instance.doLoginLongLink(token, data);
    }

    static void dispatchMsgResponse(QChatAgent instance, Qchat.PushMsg pushMsg) {
        instance.doMsgResponse(pushMsg);
    }

    static void dispatchReceiveMsg(QChatAgent instance, Qchat.MsgIds msgIds) {
        instance.receiveMsg(msgIds);
    }

    /**
     * A user id is invalid when it is empty or equals GlobalConfig.DEFAULT_USER_ID.
     */
    public boolean isInvalidUserId(String userId) {
        return GlobalConfig.DEFAULT_USER_ID.equals(userId) || TextUtils.isEmpty(userId);
    }

    /**
     * Returns null before login.
     */
    public List<HistoryQHGroup> getLimitList(int limit) {
        return mConversationMgr != null ? mConversationMgr.getLimitList(limit) : null;
    }

    /**
     * For each video-check message the referenced message is looked up by the server id in its
     * body; when found it is marked rubbish, deleted from storage, posted on the event bus, sent
     * to the delete listeners, and removed from the unread and at-me counts. Check messages whose
     * target is not found change nothing.
     */
    private void doCheckVideoMessage(List<Message> videoCheckList) {
        if (videoCheckList == null || videoCheckList.size() == 0) return;
        long currentUserId = CommonUtils.str2long(getInstance().getUserId());
        Map<Long, ConversationUpdateInfo> infoMap = new HashMap<>();
        Iterator<Message> iterator = videoCheckList.iterator();
        while (iterator.hasNext()) {
            Message msg = iterator.next();
            Long conversationId = msg.getConversationId();
            VideoCheckMessageBody body = (VideoCheckMessageBody) msg.getBody();
            long sourceMsgSvrId = body.getMsgSvrId();

            Message recalledMessage = null;
            if (mChatMgr != null) {
                recalledMessage = mChatMgr.queryMessage(conversationId, sourceMsgSvrId);
            }
            if (recalledMessage != null) {
                recalledMessage.setRubbish(true);
                if (mSaveExecutor != null) mSaveExecutor.deleteMessage(recalledMessage.getMsgId());
                EventBusManager.getInstance().getEventBus().post(recalledMessage);
                if (mChatMgr != null) {
                    mChatMgr.dispatchDeleteMessageListener(recalledMessage);
                }
                ConversationUpdateInfo updateInfo = infoMap.get(conversationId);
                if (updateInfo == null) {
                    updateInfo = new ConversationUpdateInfo(conversationId);
                    infoMap.put(conversationId, updateInfo);
                }
                if (MessageUtils.isUnreadMsg(recalledMessage)) {
                    updateInfo.decUnReadCount();
                }
                if (MessageUtils.isAtMeMsg(recalledMessage, currentUserId)) {
                    updateInfo.decAtMeCount();
                }
            }
        }

        // After the deletions, each touched conversation takes whatever queryLastMsg now returns
        // as its last message, so a deleted last message is replaced before the summary is
        // written.
        TimerUtils.start("doGroupMsgResponse -- updateNormalConversation");
        for (ConversationUpdateInfo updateInfo : infoMap.values()) {
            Message lastMessage = null;
            if (mSaveExecutor != null) {
                lastMessage = mSaveExecutor.queryLastMsg(updateInfo.getConversationId());
            }
            if (lastMessage != null) {
                updateInfo.updateLastMsg(lastMessage);
            }
            if (mConversationMgr != null) {
                mConversationMgr.updateNormalConversation(updateInfo);
            }
        }
        TimerUtils.stop();
    }

    private void doRecallMessage(List<Message> recallMessageList) {
        // A recall only takes effect when the message it names is found; unfound recalls are
        // neither saved nor dispatched.
        long currentUserId = CommonUtils.str2long(getInstance().getUserId());
        Map<Message, Message> recalledMessageMap = new HashMap<>();
        Map<Long, BizUser> userMap = new HashMap<>();
        final Map<Long, ConversationUpdateInfo> infoMap = new HashMap<>();
        for (Message msg : recallMessageList) {
            Long conversationId = msg.getConversationId();
            BizUser sendUser = msg.getFrom();
            if (sendUser != null && !TextUtils.isEmpty(sendUser.getNickname())) {
                userMap.put(sendUser.getId(), sendUser);
            }

            // The recall takes the original's time so it sits at the original's place in the
            // conversation; an AT original also gets its mention list copied into the recall body.
            Message recalledMessage = getRecalledMessagebyDB(msg);
            if (recalledMessage != null) {
                if (mChatMgr != null && mChatMgr.isListeningNewMsg(conversationId)) {
                    msg.setReadType(Message.ReadType.READ);
                }
                msg.setMsgTime(recalledMessage.getMsgTime());
                updateRecallMessageBody(msg, recalledMessage);
                recalledMessageMap.put(msg, recalledMessage);

                ConversationUpdateInfo updateInfo = infoMap.get(conversationId);
                if (updateInfo == null) {
                    updateInfo = new ConversationUpdateInfo(conversationId);
                    // The first recall for a conversation seeds its summary with the stored last
                    // message before the recall itself is applied as the newer last message.
                    Message lastMessage = mSaveExecutor.queryLastMsg(conversationId);
                    if (lastMessage != null) {
                        updateInfo.updateLastMsg(lastMessage);
                    }
                    infoMap.put(conversationId, updateInfo);
                }
                updateInfo.updateLastMsg(msg);
                // Counts move from the original to the recall. Example: an unread original with an
                // unread recall gives minus one plus one, a net change of zero; a read original
                // with an unread recall raises the unread count by one.
                if (MessageUtils.isUnreadMsg(recalledMessage)) {
                    updateInfo.decUnReadCount();
                }
                if (MessageUtils.isUnreadMsg(msg)) {
                    updateInfo.incUnreadCount();
                }

                if (MessageUtils.isAtMeMsg(recalledMessage, currentUserId)) {
                    updateInfo.decAtMeCount();
                }
                if (MessageUtils.isAtMeMsg(msg, currentUserId)) {
                    updateInfo.incAtMeCount();
                }
            }
        }


        TimerUtils.start("doGroupMsgResponse -- updateBizUser");
        if (mUserMgr != null) {
            mUserMgr.updateBizUser(infoMap.keySet(), userMap.values());
        }
        TimerUtils.stop();

        // For each pair the original is deleted and the recall saved, then the original is posted
        // on the event bus and the recall sent to recall listeners; HashMap iteration does not
        // follow batch order.
        for (Map.Entry<Message, Message> entry : recalledMessageMap.entrySet()) {
            Message newMessage = entry.getKey();
            Message recalledMessage = entry.getValue();
            if (mSaveExecutor != null) {
                mSaveExecutor.deleteMessage(recalledMessage.getMsgId());
                mSaveExecutor.saveMessage(newMessage);
            }
            EventBusManager.getInstance().getEventBus().post(recalledMessage);
            if (mChatMgr != null) {
                mChatMgr.dispatchRecallMessageListener(newMessage);
            }
        }

        // Conversation summaries are written after all storage changes for the recalls.
        TimerUtils.start("doGroupMsgResponse -- updateNormalConversation");
        for (ConversationUpdateInfo info : infoMap.values()) {
            if (mConversationMgr != null) {
                mConversationMgr.updateNormalConversation(info);
            }
        }
        TimerUtils.stop();
    }

    private void doUnCheckMessage(List<Qchat.Msg> checkList) {
        if (checkList == null || checkList.size() == 0) return;
        // Raises the global last message time to the last check message's send time when that is
        // larger, as for group messages.
        GlobalConfig.lastMsgTime = Math.max(GlobalConfig.lastMsgTime, checkList.get(checkList.size() - 1).sendTime);
        List<Message> msgList = new ArrayList<Message>();
        final Map<Long, ConversationUpdateInfo> infoMap = new HashMap<>();
        for (int i = 0; i < checkList.size(); i++) {
            Qchat.Msg msg = checkList.get(i);
            if (msg != null && msg.msgType == Message.Type.CHECK.getValue()) {
                try {
                    // 处理审核消息
                    JSONObject jsonObject = new JSONObject(msg.content);
                    JSONObject contentObject = jsonObject.optJSONObject("content");
                    long msg_id = 0;
                    String text = "";
                    if (contentObject != null) {
                        msg_id = contentObject.optLong("msg_id");
                        text = contentObject.optString("txt");
                        if (!TextUtils.isEmpty(text)) {
                            PreferenceManagerLite.putStringPref(GROUPCHAT_VOICE_UNCHECK, text);
                        }
                    }
                    // The unread state is read before updateMessage changes the stored message, so
                    // an unread target can be taken out of the unread count afterwards.
                    boolean isUnRead = mSaveExecutor.isUnReadMessage(msg_id);
                    Message message = mSaveExecutor.updateMessage(msg_id);
                    // Any exception for an entry, such as bad JSON or a failed lookup, is caught
                    // and printed, and only that entry is skipped.
                    Long conversationId = message.getConversationId();
                    ConversationUpdateInfo info = infoMap.get(conversationId);
                    if (info == null) {
                        info = new ConversationUpdateInfo(conversationId);
                        // The first entry for a conversation seeds its summary with the stored
                        // last message before the updated message is applied.
                        Message lastMessage = mSaveExecutor.queryLastMsg(conversationId);
                        if (lastMessage != null) {
                            info.updateLastMsg(lastMessage);
                        }
                        infoMap.put(conversationId, info);
                    }
                    msgList.add(message);
                    info.updateLastMsg(message);
                    if (isUnRead) {
                        info.decUnReadCount();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        TimerUtils.start("doUnCheckMessage -- updateNormalConversation");
        for (final ConversationUpdateInfo info2 : infoMap.values()) {
            if (mConversationMgr != null) {
                mConversationMgr.updateNormalConversation(info2);
            }
        }
        TimerUtils.stop();

        // The updated messages are dispatched as new group messages after the conversation
        // summaries are written.
        if (mChatMgr != null) {
            mChatMgr.dispatchNewMessageListener(NewMessageListener.FilterType.Group, msgList);
        }
    }


    /**
     * Only a recall whose original is an AT message with mentioned ids is changed; its body JSON
     * gains an "atusers" array. Example: ids "0,123,all" give an entry with userId 0 and nickname
     * 所有人 plus an entry for 123 when doQueryBizUser finds that user; "all" and unknown users are
     * left out.
     */
    private void updateRecallMessageBody(Message msg, Message recalledMessage) {
        if (msg == null || Message.Type.RECALL != msg.getType()) {
            return;
        }
        ReCallMessageBody body = (ReCallMessageBody) msg.getBody();

        if (recalledMessage == null || Message.Type.AT != recalledMessage.getType()) {
            return;
        }

        AtMessageBody recalledBody = (AtMessageBody) recalledMessage.getBody();
        if (recalledBody == null) {
            return;
        }
        String atUserIds = recalledBody.getAtUserIds();
        if (TextUtils.isEmpty(atUserIds)) {
            return;
        }
        String[] userIds = atUserIds.split(",");

        if (userIds == null || userIds.length <= 0) {
            return;
        }


        try {
            JSONObject lastMessageJson = new JSONObject(body.getMessage());
            JSONArray atUserArray = new JSONArray();
            JSONObject m = null;
            for (String atUserId : userIds) {
                m = new JSONObject();
                if (TextUtils.equals("all", atUserId)) {
                    // "all" 不加入 atusers
                    continue;
                }
                if (TextUtils.equals("0", atUserId)) {
                    m.put("userId", 0);
                    m.put("nickname", "所有人");
                    m.put("avatarUrl", "");
                    atUserArray.put(m);
                } else {
                    BizUser bizUser = mUserMgr != null ? mUserMgr.doQueryBizUser(CommonUtils.str2long(atUserId)) : null;
                    if (bizUser != null) {
                        m.put("userId", bizUser.getUserId());
                        m.put("nickname", bizUser.getNickname());
                        m.put("avatarUrl", bizUser.getAvatarUrl());
                        atUserArray.put(m);
                    }
                }
            }
            lastMessageJson.put("atusers", atUserArray);
            // The rebuilt JSON is added as a new body; a JSONException before this line leaves the
            // recall body as it was.
            msg.addBody(new ReCallMessageBody(lastMessageJson.toString()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for non-recall messages or before login; otherwise queries the conversation for
     * the recalled server id.
     */
    private Message getRecalledMessagebyDB(Message msg) {
        if (msg == null || Message.Type.RECALL != msg.getType()) {
            return null;
        }
        ReCallMessageBody body = (ReCallMessageBody) msg.getBody();
        long conversationId = msg.getConversationId();
        long recallMsgSvrId = body.getRecallMsgSvrId();
        Message recalledMessage = null;
        if (mChatMgr != null) {
            recalledMessage = mChatMgr.queryMessage(conversationId, recallMsgSvrId);
        }

        return recalledMessage;
    }

    /**
     * Weak reference to the gift listener; null means none is set.
     */
    private WeakReference<GiftReceiveListener> giftReceiveListenerRef;

    /**
     * Passing null clears the listener; otherwise only a weak reference to it is kept.
     */
    public void setGiftReceiveListener(GiftReceiveListener listener) {
        if(null == listener){
            giftReceiveListenerRef = null;
        } else {
            giftReceiveListenerRef = new WeakReference<GiftReceiveListener>(listener);
        }
    }
}
