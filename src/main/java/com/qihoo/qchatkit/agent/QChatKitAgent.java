/*
 * Wraps the QChatAgent chat SDK in one static entry point for group chat, keeping its managers, a
 * cache load state, listener lists and sync markers in static fields shared by every caller. Calls
 * must start with init, then login, which runs doLogin to capture the conversation, group, chat
 * and user managers, start the group cache load and register SDK listeners, then starts push and
 * connects the long link with a stored or freshly fetched token. Group notice messages arriving
 * from the SDK are turned into local group, member and user updates through the group manager, and
 * conversation changes are passed on to the kit's own listeners. Most public methods check login,
 * call the server through AsyncNetHelper, parse the JSON reply into QHGroup, QHGroupMember or
 * BizUser objects, store them via the managers and report through QChatCallback. The long-link
 * token and per-day sync markers are kept in SPUtils preferences.
 */
package com.qihoo.qchatkit.agent;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.EncryptBean;
import com.bralefen.detail.Comment.DialogPackageInfoBean;
import com.bralefen.detail.Comment.DialogUtils;
import com.bralefen.detail.Comment.DialolgGrabBean;
import com.bralefen.user.UserUtilsLite;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.DeleteMessageListener;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.chat.RecallMessageListener;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.group.GroupNoticeChangeListener;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QChatConnectErrorCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.user.UserInfoChangeListener;
import com.qihoo.qchat.user.UserManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.SPUtils;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.appintf.net.AsyncNetHelper;
import com.qihoo.qchatkit.appintf.net.NetActionListener;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.push_360.QPushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so one login session at a time is served per
 * process.
 */
public class QChatKitAgent {
    /**
     * Load states of the group cache that asyncLoadCache fills: 0 before any load, 1 while groups
     * are being read, 2 once QChatKitGroupCache and UserCache are filled, and -1 when reading
     * fails. The user and group info change listeners drop events unless the state is 2.
     */
    private static int CACHE_STATUS_DEFAULT = 0;
    private static int CACHE_STATUS_LOADING = 1;
    private static int CACHE_STATUS_LOAD_SUCCESS = 2;
    private static int CACHE_STATUS_LOAD_GROUP_FAILED = -1;
    /**
     * Starts at 0 as a static int default and is written only by asyncLoadCache and
     * setCacheStatus.
     */
    private static int mCacheStatus;

    /**
     * Keys of the map that asyncQueryTypedUnReadCount delivers: 1 holds the group-notice
     * conversation's unread count, 2 the sum over conversations marked not-disturb, and 3 the sum
     * over all other conversations.
     */
    public static final int UnReadTypedDisturb = 3;
    public static final int UnReadTypedGroupNotice = 1;
    public static final int UnReadTypedNotDisturb = 2;

    static int getCacheStatusLoadFailed() {
        return CACHE_STATUS_LOAD_GROUP_FAILED;
    }

    static int getCacheStatusLoadSuccess() {
        return CACHE_STATUS_LOAD_SUCCESS;
    }

    static int getCacheStatus() {
        return mCacheStatus;
    }

    /**
     * Assigned on the main looper by the runnable that init posts, so it stays null for a short
     * time after init returns.
     */
    private static ActivityLifecycleHelper mActivityHelper;

    static ActivityLifecycleHelper getActivityHelper() {
        return mActivityHelper;
    }

    static void setActivityHelper(ActivityLifecycleHelper activityHelper) {
        mActivityHelper = activityHelper;
    }

    static void setCacheStatus(int cacheStatus) {
        mCacheStatus = cacheStatus;
    }

    static final String TAG = "QChatKitAgent";

    /**
     * Taken from MsgSender.getInstance on each login for a user other than the current one; logout
     * destroys it.
     */
    private static MsgSender mSender;

    /**
     * Called by handleQuitAction with the operator id of every quit notice, before the local group
     * state is changed.
     */
    public static interface QuitGroupListener {
        public void onQuit(String userId);
    }

    /**
     * Guards quitGroupListeners; registration, removal and dispatch all hold it.
     */
    private static Object mQuitGroupListenerLock = new Object();
    private static List<QuitGroupListener> quitGroupListeners = new ArrayList<>();

    /**
     * Passed through asyncSendMsg to MsgSender.send, which reports the message's status changes
     * through it.
     */
    public static interface MsgStatusCallback {
        public void onMsgStatusChanged(Message msg);
    }

    /**
     * The four manager references are copied from QChatAgent in doLogin and stay null until the
     * first login, which is why most methods check them for null before use.
     */
    private static QHGroupManager mGrpMgr;
    private static ConversationManager mConMgr;
    /**
     * Guards mConversationChangedListeners; dispatch holds it while calling each listener, so
     * listeners run one after another on the dispatching thread.
     */
    private static Object mConversationChangedListenerLock = new Object();
    private static List<ConversationChangedListener> mConversationChangedListeners = new ArrayList<>();
    private static UserManager mUserMgr;

    /**
     * Token and its absolute expiry time in milliseconds, both stored per user id through SPUtils.
     */
    private static final String SP_KEY_LONG_LINK_TOKEN = "ll_token";
    private static final String SP_KEY_LONG_LINK_TOKEN_EXPIRED_TIME = "ll_token_expired_time";
    /**
     * Preference keys of the daily sync markers; the group member and group info markers are not
     * per user.
     */
    private static final String SP_KEY_SYNC_ALL_LAST_DATE = "sync_all_last_date";
    private static final String SP_KEY_SYNC_GROUP_MEMBER = "sync_group_member";
    private static final String SP_KEY_SYNC_GROUP_INFO = "sync_group_info";

    /**
     * Sent with most server requests in this class.
     */
    private static int SDK_VERSION = 1;
    /**
     * In-memory copies of the persisted sync markers, read lazily from SPUtils on first use.
     * Format is a date string followed by ":<groupId>" items, for example "<today>:12:34".
     */
    private static String mSyncGroupInfoCache;
    private static String mSyncGroupMemberCache;

    private static ChatManager mChatMgr;

    /**
     * Synchronized on the class, the same monitor that connect's error handler uses while
     * rebuilding the SDK. A null application is ignored. The lifecycle helper is created in a
     * posted runnable, so it runs later even when init is called on the main thread.
     */
    public static synchronized void init(final Application application, InitConfig config) {
        if (application == null) {
            return;
        }
        QChatAgent.getInstance().init(application, config);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setActivityHelper(ActivityLifecycleHelper.getInstance(application));
                getActivityHelper().registerForegroundChangedListener(mForegroundChangedListener);
            }
        });
    }

    /**
     * Init state lives in QChatAgent, not in this class.
     */
    private static boolean checkIsInit() {
       return QChatAgent.getInstance().isInited();
    }

    /**
     * True only when the SDK is both initialised and logged in.
     */
    public static boolean checkLogin() {
        boolean inited = checkIsInit();
        boolean logined = QChatAgent.getInstance().isLogined();

        return inited && logined;
    }

    /**
     * On failure reports -9998 through CallbackUtils; the SDK listeners pass null, so they just
     * return.
     */
    private static boolean checkLogin(QChatCallback callback) {
        if (checkLogin()) {
            return true;
        }

        CallbackUtils.onError(callback, -9998, "sdk not login");
        return false;
    }

    /**
     * True only in state 2, after asyncLoadCache has filled the group cache.
     */
    public static boolean isLoadCachCompleted() {
        return CACHE_STATUS_LOAD_SUCCESS == mCacheStatus;
    }

    /**
     * Fanned out from the SDK conversation listener, the group info listener and the apply-join
     * notice handler. Null entries are skipped.
     */
    public static void dispatchConversationChangedListener(Long conversationId) {
        Logger.i(TAG, "dispatchConversationChangedListener conversationId :" + conversationId);
        synchronized (mConversationChangedListenerLock) {
            for (ConversationChangedListener conversationChangedListener : mConversationChangedListeners) {
                if (conversationChangedListener != null) {
                    conversationChangedListener.onChanged(conversationId);
                }
            }
        }
    }

    /**
     * A Throwable from any listener ends the loop and is discarded, so later listeners aren't
     * called for that notice.
     */
    private static void dispatchQuitGroupListener(String userId) {
        try {
            synchronized (mQuitGroupListenerLock) {
                for (QuitGroupListener quitGroupListener : quitGroupListeners) {
                    if (quitGroupListener != null) {
                        quitGroupListener.onQuit(userId);
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Returns false for an empty id or before init. A repeat login for the current user returns
     * true and does nothing else; otherwise it returns true even when doLogin rejects the id.
     */
    public static synchronized boolean login(String userId) {
        Logger.i(TAG, "login start userId:" + userId);

        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        if (!checkIsInit()) {
            Logger.i(TAG, "when login , sdk not init");
            return false;
        }

        String currUserId = QChatAgent.getInstance().getUserId();
        if (userId.equals(currUserId)) {
            Logger.i(TAG, "login same userId:" + userId);
            return true;
        }
        // Order matters: doLogin assigns the managers and starts the cache load before push and
        // the long link are started.
        mSender = MsgSender.getInstance();
        QChatAgent.getInstance().setDebugMode(AppCommonHelper.getAppIsDebug());
        doLogin(userId);
        initPush();
        // A null here means no token was stored or its expiry has passed, so a new one is fetched
        // and connect runs from that response.
        String linkToken = getLonkLinkToken(getAppContext(), userId);
        if (!TextUtils.isEmpty(linkToken)) {
            syncAllAndConnect(linkToken, userId);
        } else {
            updateLongLinkToken(userId);
        }

        return true;
    }

    /**
     * An id the SDK rejects leaves the manager fields with their previous values and registers no
     * listeners.
     */
    private static void doLogin(String userId) {
        Logger.i(TAG, "doLogin start userId:" + userId);

        if (QChatAgent.getInstance().isInvalidUserId(userId)) {
            return;
        }

        QChatAgent.getInstance().login(userId);
        mConMgr = QChatAgent.getInstance().getConversationManager();
        mGrpMgr = QChatAgent.getInstance().getQHGroupManager();
        mChatMgr = QChatAgent.getInstance().getChatManager();
        mUserMgr = QChatAgent.getInstance().getUserManager();
        // Sets the cache state to 1 before the listeners below exist, so their early events are
        // dropped until the load reaches state 2.
        asyncLoadCache();

        if (mUserMgr != null) {
            // Writes the changed users into UserCache only after the group cache has loaded.
            mUserMgr.registerUserInfoChangeListener(new UserInfoChangeListener() {
                @Override
                public void onChange(HashMap<Long, BizUser> data) {
                    if (!checkLogin(null)) {
                        return;
                    }
                    Logger.i(TAG, ":UserInfoChangeListener onChange:" + data.size() + ", mCacheStatus:" + getCacheStatus());
                    if (getCacheStatusLoadSuccess() != getCacheStatus()) {
                        return;
                    }

                    UserCache.set(data);
                }
            });
        }

        if (mGrpMgr != null) {
            // Turns each group notice into local changes. The body is cast to NoticeMessageBody
            // and "gid" is read from its data, so a missing gid, a missing "extends" object or
            // null data throws and ends up in the catch below, which only logs.
            mGrpMgr.registGroupNoticeChangeListener(new GroupNoticeChangeListener() {
                @Override
                public void onChange(QHGroup.Action action, Message msg) {
                    if (!checkLogin(null)) {
                        return;
                    }
                    NoticeMessageBody body = (NoticeMessageBody) msg.getBody();
                    if (body == null) {
                        return;
                    }

                    JSONObject data = body.getData();
                    String operatorId = body.getOperatorId();
                    Logger.i(TAG, ":onGroupNoticeChange Action:" + action + ",data:" + data);
                    try {
                        long groupId = data.getLong("gid");
                        if (QHGroup.Action.JOIN == action) {
                            handleJoinAction(groupId, data);
                        } else if (QHGroup.Action.KICK == action) {
                            handleKickAction(groupId, body);
                        } else if (QHGroup.Action.QUIT == action) {
                            handleQuitAction(groupId, msg.getMsgTime(), msg.getMsgSvrId(), data, operatorId);
                        } else if (QHGroup.Action.RENAME == action) {
                            handleRenameAction(groupId, data);
                        } else if (QHGroup.Action.MODIFY_NOTICE == action ||
                                QHGroup.Action.SET_PROFILE == action ||
                                QHGroup.Action.UPDATE_GROUP_AVATAR == action ) {
                            // These three actions carry the full group in "extends" and only need
                            // the stored group info replaced.
                            QHGroup group = parseQHGroup(data.getJSONObject("extends"));
                            if (getGroupManager() != null) {
                                getGroupManager().asyncUpdateGroupInfo(group, null);
                            }
                        } else if (QHGroup.Action.APPLY_JOIN_GROUP == action) {
                            handleApplyJoinGroupAction(groupId, msg);
                        } else if (QHGroup.Action.RECOVER_ADMIN == action) {
                            handleRecoverAdminAction(groupId, data);
                        } else if (QHGroup.Action.GRANT_ADMIN == action) {
                            handleGrantAdminAction(groupId, data);
                        } else if (QHGroup.Action.EXCHANGE_OWNER == action) {
                            handleExchangeOwnerAction(groupId, data);
                        } else if (QHGroup.Action.ACTIVE_STATUS_CHANGE == action) {
                            handleActiveStatusChangeAction(groupId, data);
                        }
                    } catch (Throwable e) {
                        Logger.i(TAG, ":onGroupChange Throwable " + e.getMessage());
                        LogManagerLite.getInstance().log("QChatKitAgent", "onGroupNoticeChange Action:" + action + ",data:" + data + ",throwable:" + e.getMessage());
                    }
                }

                // The group parsed from "extends" keeps its "owner" field, which is overridden
                // with "new_owner" before it is stored.
                private void handleExchangeOwnerAction(long groupId, JSONObject data) throws JSONException {
                    JSONObject extJson = data.getJSONObject("extends");
                    long newOwner = CommonUtils.str2long(extJson.optString("new_owner"));
                    QHGroup group = parseQHGroup(extJson);
                    group.setOwnerId(newOwner);
                    if (getGroupManager() != null) {
                        getGroupManager().asyncUpdateGroupInfo(group, null);
                    }
                }

                private void handleActiveStatusChangeAction(long groupId, JSONObject extensions) {

                }

                // The granted user gets role 2 both in the stored member row and, when it is the
                // current user, in UserCache. optLong yields 0 when "uid" is missing. The group
                // info is updated whether or not "granted_admin" is present.
                private void handleGrantAdminAction(long groupId, JSONObject data) throws JSONException {
                    JSONObject extJson = data.getJSONObject("extends");
                    QHGroup group = parseQHGroup(extJson);
                    JSONObject grantAdmin = extJson.optJSONObject("granted_admin");
                    if(grantAdmin != null) {
                        Long uid = grantAdmin.optLong("uid");
                        QHGroupMember groupMember = new QHGroupMember();
                        groupMember.setGroupId(groupId);
                        groupMember.setUserId(uid);
                        groupMember.setRole(2);

                        if(TextUtils.equals(UserUtilsLite.getUserId(), String.valueOf(uid))) {
                            UserCache.setRole(groupId, 2);
                        }

                        if (getGroupManager() != null) {
                            getGroupManager().asyncUpdateGroupMember(groupMember, null);
                        }
                    }

                    if (getGroupManager() != null) {
                        getGroupManager().asyncUpdateGroupInfo(group, null);
                    }
                }

                // Mirror of the grant handler: the user in "removed_admin" gets role 0 locally and
                // in UserCache when it is the current user, then the group info is replaced.
                private void handleRecoverAdminAction(long groupId, JSONObject data) throws JSONException {
                    JSONObject extJson = data.getJSONObject("extends");
                    QHGroup group = parseQHGroup(extJson);
                    JSONObject removeAdmin = extJson.optJSONObject("removed_admin");
                    if(removeAdmin != null) {
                        Long uid = removeAdmin.optLong("uid");
                        QHGroupMember groupMember = new QHGroupMember();
                        groupMember.setGroupId(groupId);
                        groupMember.setUserId(uid);
                        groupMember.setRole(0);

                        if(TextUtils.equals(UserUtilsLite.getUserId(), String.valueOf(uid))) {
                            UserCache.setRole(groupId, 0);
                        }

                        if (getGroupManager() != null) {
                            getGroupManager().asyncUpdateGroupMember(groupMember, null);
                        }
                    }

                    if (getGroupManager() != null) {
                        getGroupManager().asyncUpdateGroupInfo(group, null);
                    }
                }

                // Makes sure a local group row exists with the current user as owner and status
                // NORMAL, then stores the notice message as a group-notice conversation and
                // dispatches a change for this group id. Failures at either step are ignored.
                private void handleApplyJoinGroupAction(long groupId, final Message msg) {
                    final long GroupId = groupId;
                    final QHGroup group = new QHGroup();
                    group.setId(groupId);
                    group.setOwnerId(getUserId());
                    group.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                    if (getGroupManager() != null) {
                        getGroupManager().asyncCreateSelfGroupIfNotExist(group, new QChatCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                QChatKitAgent.getConversationManager2().saveGroupNoticeConversation(msg, new QChatCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        QChatKitAgent.dispatchConversationChangedListener(GroupId);
                                    }

                                    @Override
                                    public void onError(int errno, String errmsg) {

                                    }
                                });
                            }

                            @Override
                            public void onError(int errno, String errmsg) {

                            }
                        });
                    }
                }

                private void handleRenameAction(long groupId, JSONObject data) throws JSONException {
                    QHGroup group;
                    group = parseQHGroup(data.getJSONObject("extends"));
                    if (getGroupManager() != null) {
                        getGroupManager().asyncUpdateGroupInfo(group, null);
                    }
                }

                // Listeners hear of the quit first, before "extends" is parsed. When the current
                // user is the operator, the conversation is deleted up to the notice's time and
                // server id, the group is exited locally and dropped from QChatKitGroupCache.
                private void handleQuitAction(long groupId, long msgTime, long msgSvrId, JSONObject data, String operatorId) throws JSONException {
                    QHGroup group;
                    notifyQuitGroup(operatorId);

                    group = parseQHGroup(data.getJSONObject("extends"));
                    if (QChatAgent.getInstance().getUserId().equals(operatorId)) {
                        ConversationManager conMgr  = QChatKitAgent.getConversationManager2();
                        if (conMgr != null) {
                            conMgr.deleteConversation(groupId, msgTime, msgSvrId, Conversation.ConversationType.Normal, null);
                        }
                        if (getGroupManager() != null) {
                            getGroupManager().asyncExitGroup(groupId, null);
                        }
                        QChatKitGroupCache.delete(groupId);
                        return;
                    }
                    // For another member quitting, that member is removed locally only when the
                    // operator id parses to a positive number, and only then is the group info
                    // updated.
                    Long userId = CommonUtils.str2long(operatorId);
                    if (userId > 0) {
                        List<Long> uids = new ArrayList<>();
                        uids.add(userId);
                        if (getGroupManager() != null) {
                            getGroupManager().asyncKickGroup(groupId, uids, null);
                            getGroupManager().asyncUpdateGroupInfo(group, null);
                        }
                    }
                }

                // A kick that targets the current user marks the group KICKED and keeps it;
                // otherwise only target ids that parse to positive numbers are removed from the
                // local member list. The group info is updated in both cases.
                private void handleKickAction(long groupId, NoticeMessageBody body) throws JSONException {
                    JSONObject data = body.getData();
                    QHGroup group = parseQHGroup(data.getJSONObject("extends"));
                    if (body.isToMe()) {
                        group.setGroupStatus(QHGroup.GroupStatus.KICKED);
                    } else {
                        List<Long> tragetUserIds = new ArrayList<>();
                        for (String targetId : body.getTargetUserIds()) {
                            Long userId = CommonUtils.str2long(targetId);
                            if (userId > 0) {
                                tragetUserIds.add(userId);
                            }
                        }
                        if (!tragetUserIds.isEmpty()) {
                            if (getGroupManager() != null) {
                                getGroupManager().asyncKickGroup(groupId, tragetUserIds, null);
                            }
                        }
                    }

                    if (getGroupManager() != null) {
                        getGroupManager().asyncUpdateGroupInfo(group, null);
                    }
                }

                // Each entry of "new_members" becomes a member row and a BizUser; getJSONObject
                // throws on a non-object entry. If the current user is among them the group status
                // is reset to NORMAL. Users are saved first, then members, then the group, and a
                // push notice is shown.
                private void handleJoinAction(long groupId, JSONObject data) throws JSONException {
                    JSONObject obj;
                    List<QHGroupMember> members = new ArrayList<>();
                    obj = data.getJSONObject("extends");

                    QHGroup group = parseQHGroup(obj);
                    boolean bJoin = false;
                    JSONArray member_list = obj.getJSONArray("new_members");
                    List<BizUser> users = new ArrayList<BizUser>();
                    for (int m = 0, count = member_list.length(); m < count; m++) {
                        JSONObject item = member_list.getJSONObject(m);
                        QHGroupMember groupMember = parseGroupMember(groupId, item);
                        if (groupMember != null) {
                            members.add(groupMember);
                            if (groupMember.getUserId() == getUserId()) {
                                bJoin = true;
                            }
                        }
                        BizUser bizUser = parseBizUser(item);
                        if (bizUser != null) {
                            users.add(bizUser);
                        } else {
                            // parseBizUser returns null only for a null item, so the raw notice
                            // data is logged.
                            LogManagerLite.getInstance().log("QChatKitAgent", "handleJoinAction-data:" + data);
                        }
                    }
                    if (getUserManager2() != null) {
                        getUserManager2().updateUserInfos(users, null);
                    }

                    if (getGroupManager() != null) {
                        getGroupManager().asyncSaveGroupMembers(members, null);
                    }

                    if (bJoin) {
                        group.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                    }
                    if (getGroupManager() != null) {
                        getGroupManager().asyncUpdateGroupInfo(group, null);
                    }
                    QPushAgent.showNotice(QChatKitAgent.getAppContext());
                }
            });

            // A null value in the map means the group is gone and is removed from
            // QChatKitGroupCache; otherwise the cached group is replaced. A change is dispatched
            // for every id either way.
            mGrpMgr.registGroupInfoChangeListener(new GroupInfoChangeListener() {
                @Override
                public void onChange(HashMap<Long, QHGroup> groups) {
                    if (!checkLogin(null)) {
                        return;
                    }

                    if (getCacheStatusLoadSuccess() != getCacheStatus()) {
                        return;
                    }

                    if (groups == null || groups.isEmpty()) {
                        return;
                    }
                    Iterator<Map.Entry<Long, QHGroup>> entries = groups.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<Long, QHGroup> entry = entries.next();
                        Long groupId = entry.getKey();
                        QHGroup group = entry.getValue();
                        if (group == null) {
                            QChatKitGroupCache.delete(groupId);
                        } else {
                            QChatKitGroupCache.set(group);
                        }
                        QChatKitAgent.dispatchConversationChangedListener(groupId);
                    }
                }
            });
        }
        if (mConMgr != null) {
            // Forwards SDK conversation changes to the kit's listeners only while logged in.
            mConMgr.registConversationChangedListener(new ConversationChangedListener() {
                @Override
                public void onChanged(Long conversationId) {
                    if (!checkLogin(null)) {
                        return;
                    }
                    QChatKitAgent.dispatchConversationChangedListener(conversationId);
                }
            });
        }
    }

    /**
     * Needs a logged-in SDK and an application context.
     */
    private static void initPush() {
        if (!checkLogin()) {
            return;
        }
        final Context appContext = getAppContext();
        if (appContext == null) {
            return;
        }

        QPushAgent.initPush(appContext);
    }

    public static Context getAppContext() {
        return QChatAgent.getInstance().getAppContext();
    }

    /**
     * Converts the SDK's string user id with CommonUtils.str2long.
     */
    public static long getUserId() {
        return CommonUtils.str2long(QChatAgent.getInstance().getUserId());
    }

    /**
     * Signs out of push, destroys the SDK and the sender; the static manager fields and caches
     * keep their values.
     */
    public static void logout() {
        QPushAgent.logout(getAppContext());
        QChatAgent.getInstance().destroy();
        if (mSender != null) {
            mSender.destroy();
        }
    }

    public static String getLogFilename() {
        return QChatAgent.getInstance().getLogFilename();
    }

    /**
     * An empty or null id list is rejected with -9901; a null user manager means the callback is
     * never called.
     */
    public static void asyncGetUserInfos(List<Long> uids, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (uids == null || uids.isEmpty()) {
            CallbackUtils.onError(callback, -9901, "userIds is null or empty");
            return;
        }

        if (mUserMgr != null) {
            mUserMgr.getUserInfoList(uids, callback);
        }
    }

    /**
     * Reads only UserCache; no request is made when the user isn't cached.
     */
    public static BizUser getBizUser(long userId) {
        return UserCache.getUser(userId);
    }

    /**
     * Like the other conversation wrappers, reports -9998 when not logged in and does nothing,
     * without calling back, when mConMgr is null.
     */
    public static void asyncGetConversation(long conversationId, int chatType, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (mConMgr != null) {
            mConMgr.asyncGetConversation(conversationId, chatType, callback);
        }
    }

    public static void asyncGetAllConversations(QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (mConMgr != null) {
            mConMgr.asyncGetAllConversations(callback);
        }
    }

    /**
     * Returns null when not logged in or before the conversation manager exists.
     */
    public static Conversation createGroupConversation(long groupId) {
        if (!checkLogin(null)) {
            return null;
        }
        if (mConMgr != null) {
            return mConMgr.createConversation(groupId, Conversation.ChatType.Group);
        }
        return null;
    }

    public static void asyncSetAllMsgRead() {
        if (!checkLogin(null)) {
            return;
        }
        if (mConMgr != null) {
            mConMgr.asyncSetAllMsgRead();
        }
    }

    /**
     * A topTime of 0 deletes the conversation outright; any other value is passed on as a time
     * limit to the other overload.
     */
    public static void asyncDeleteConverstaion(long gid, Conversation.ConversationType conversationType, long topTime, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        new StringBuilder().append("---asyncDeleteConverstaion--- limitTime=").append(topTime);
        if (topTime == 0) {
            if (mConMgr != null) {
                mConMgr.deleteConversation(gid, conversationType, callback);
            }
        } else {
            if (mConMgr != null) {
                mConMgr.deleteConversation(gid, conversationType, topTime, callback);
            }
        }

    }

    public static void asyncDeleteConversations(List<Long> groupIds, final Conversation.ConversationType conversationType, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (mConMgr != null) {
            mConMgr.deleteConversations(groupIds, conversationType, callback);
        }
    }

    /**
     * Needs a positive group id and a non-empty id list, else -9901. The server's reply is parsed
     * as the updated group, and asyncKickAndUpdateGroup both removes the members locally and
     * reports through the callback; a parse failure becomes -9002.
     */
    public static void asyncKickGroup(final long groupId, final List<Long> uids, String reason, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (groupId > 0 && uids != null && !uids.isEmpty()) {
            final String traceId = CommonUtils.genTraceId();
            AsyncNetHelper.kickGroup(groupId, CommonUtils.join(uids, ','), reason, SDK_VERSION, traceId, new NetActionListener() {
                @Override
                public void onResponse(String data) {
                    Logger.i(TAG, "kickGroup onResponse data:" + data);
                    try {
                        QHGroup group = parseQHGroup(new JSONObject(data));
                        if (getGroupManager() != null) {
                            getGroupManager().asyncKickAndUpdateGroup(group, uids, callback);
                        }
                    } catch (Throwable t) {
                        onFailure(t, -9002, "exception:" + t.getMessage(), null);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                    CallbackUtils.onError(callback, errno, errmsg);
                }
            });
        } else {
            CallbackUtils.onError(callback, -9901, "invalid params");
        }
    }

    /**
     * Requests the group list with 0 as the first argument and parses "created" groups first, then
     * "joined" ones; a missing array adds nothing. The merged list is stored for the user and also
     * returned, even when the group manager is null.
     */
    private static void asyncGetGroupList(final long userId, final QChatCallback callback) {
        AsyncNetHelper.getGroupList(0L, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    List<QHGroup> groups = new ArrayList<>();
                    JSONArray created = json.optJSONArray("created");
                    if (created != null && created.length() > 0) {
                        for (int i = 0; i < created.length(); i++) {
                            groups.add(parseQHGroup(created.getJSONObject(i)));
                        }
                    }
                    JSONArray joined = json.optJSONArray("joined");
                    if (joined != null && joined.length() > 0) {
                        for (int i = 0; i < joined.length(); i++) {
                            groups.add(parseQHGroup(joined.getJSONObject(i)));
                        }
                    }
                    if (getGroupManager() != null) {
                        getGroupManager().asyncMergeGroupInfos(userId, groups, null);
                    }
                    CallbackUtils.onSuccess(callback, groups);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Offline, answers from the database through asyncGetAllGroup. Online it does what
     * asyncGetGroupList does but calls callback.onSuccess directly instead of through
     * CallbackUtils.
     */
    public static void testAsyncGetGroupList(final long userId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (!com.qihoo.qchat.utils.CommonUtils.isNetWorkConnected(getAppContext())) {
            if (mGrpMgr != null) {
                mGrpMgr.asyncGetAllGroup(callback);
            }
            return;
        }
        AsyncNetHelper.getGroupList(0L, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "getGroupList onResponse data:" + data);
                try {
                    JSONObject json = new JSONObject(data);
                    List<QHGroup> groups = new ArrayList<>();
                    JSONArray created = json.optJSONArray("created");
                    int counter = 0;
                    if (created != null && created.length() > 0) {
                        for (int i = 0; i < created.length(); i++) {
                            groups.add(parseQHGroup(created.getJSONObject(i)));
                        }
                    }
                    JSONArray joined = json.optJSONArray("joined");
                    if (joined != null && joined.length() > 0) {
                        for (; counter < joined.length(); counter++) {
                            groups.add(parseQHGroup(joined.getJSONObject(counter)));
                        }
                    }
                    if (getGroupManager() != null) {
                        getGroupManager().asyncMergeGroupInfos(userId, groups, null);
                    }
                    callback.onSuccess(groups);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Order of checks: login, a positive group id, then network. Offline the database answers.
     * When the sync check says no sync is needed, the database answers unless its group is missing
     * or has a member list that is empty or doesn't match its total, for example 40 members loaded
     * of 42, in which case the server is asked.
     */
    public static void asyncGetGroupInfo(final long groupId, final long version, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }

        if(groupId <= 0) {
            CallbackUtils.onError(callback,-9901, "groupId is invalid");
            return;
        }

        if (!com.qihoo.qchat.utils.CommonUtils.isNetWorkConnected(getAppContext())) {
            Logger.i(TAG, "asyncGetGroupInfo network no connected, get from db");
            if (mGrpMgr != null) {
                mGrpMgr.asyncGetGroupInfo(groupId, callback);
            }
            return;
        }

        if(!getNeedSyncGroupInfo(getAppContext(), groupId)) {
            Logger.i(TAG, "asyncGetGroupInfo no need sync, get from db");
            if (mGrpMgr != null) {
                mGrpMgr.asyncGetGroupInfo(groupId, new QChatCallback<QHGroup>() {
                    @Override
                    public void onError(int errno, String errmsg) {
                        getGroupInfoFromNet(groupId, version, callback);
                    }

                    @Override
                    public void onSuccess(QHGroup data) {
                        if (data == null || data.getMembers() == null || data.getMembers().isEmpty() ||
                                data.getMembers().size() != data.getMemberTotal() ) {
                            getGroupInfoFromNet(groupId, version, callback);
                        } else {
                            CallbackUtils.onSuccess(callback, data);
                        }
                    }
                });
            }
            return;
        }

        doGetGroupInfo(groupId, version, callback);
    }

    /**
     * Reads only the database, with no login or network check; the version argument is not passed
     * on.
     */
    public static void asyncGetDBGroupInfo(long groupId, long version, QChatCallback callback) {
        Logger.i(TAG, "asyncGetDBGroupInfo network no connected, get from db");
        if (mGrpMgr != null) {
            mGrpMgr.asyncGetGroupInfo(groupId, callback);
        }
    }

    /**
     * Skips the daily sync check that asyncGetGroupMembers makes.
     */
    static void asyncGetGroupMembersForced(final long groupId, final long version, final QChatCallback callback) {
        asyncForceGetGroupMembers(groupId, version, callback);
    }

    /**
     * When not logged in the callback is never called.
     */
    public static void asyncSendMsg(Message message, MsgStatusCallback callback) {
        if (!checkLogin(null)) {
            return;
        }
        mSender.send(message, callback);
    }

    /**
     * Reads only the in-memory group cache that asyncLoadCache fills and the group info listener
     * keeps current.
     */
    public static QHGroup getQHGroup(long groupId) {
        return  QChatKitGroupCache.getGroup(groupId);
    }

    /**
     * Membership means the group is present in QChatKitGroupCache, so it depends on the cache
     * having loaded.
     */
    public static boolean isInGroup(long gid) {
        return QChatKitGroupCache.isCached(gid);
    }

    /**
     * Rejects null with false; a listener already registered is not added twice but still returns
     * true.
     */
    public static boolean registConversationChangedListener(ConversationChangedListener conversationChangedListener) {
        Logger.i(TAG, "registConversationChangedListener start listener :" + conversationChangedListener);
        if (conversationChangedListener == null) {
            return false;
        }
        synchronized (mConversationChangedListenerLock) {
            if (!mConversationChangedListeners.contains(conversationChangedListener)) {
                mConversationChangedListeners.add(conversationChangedListener);
            }
        }
        return true;
    }

    /**
     * Returns true for any non-null listener, registered or not.
     */
    public static boolean unregistConversationChangedListener(ConversationChangedListener conversationChangedListener) {
        Logger.i(TAG, "unregistConversationChangedListener start listener :" + conversationChangedListener);
        if (conversationChangedListener == null) {
            return false;
        }
        synchronized (mConversationChangedListenerLock) {
            if (mConversationChangedListeners.contains(conversationChangedListener)) {
                mConversationChangedListeners.remove(conversationChangedListener);
            }
        }
        return true;
    }

    /**
     * Registers with the SDK group manager directly, so before the first login the call has no
     * effect.
     */
    public static void registGroupInfoChangeListener(GroupInfoChangeListener groupInfoChangeListener) {
        if (mGrpMgr != null) {
            mGrpMgr.registGroupInfoChangeListener(groupInfoChangeListener);
        }
    }

    public static void unregistGroupInfoChangeListener(GroupInfoChangeListener groupInfoChangeListener) {
        if (mGrpMgr != null) {
            mGrpMgr.unregistGroupInfoChangeListener(groupInfoChangeListener);
        }
    }

    /**
     * Both unread-count queries are answered by the conversation manager.
     */
    public static void asyncQueryAllUnReadCount(QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (mConMgr != null) {
            mConMgr.asyncQueryAllUnReadCount(callback);
        }
    }

    public static void asyncQueryDisturbUnReadCount(QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (mConMgr != null) {
            mConMgr.asyncQueryDisturbUnReadCount(callback);
        }
    }

    /**
     * Builds its own counts from all conversations. Example: a group-notice conversation with 4
     * unread, a not-disturb group with 2 and two normal groups with 5 and 1 give {1:4, 2:2, 3:6}.
     * An empty list gives success with null; a null manager means no callback.
     */
    public static void asyncQueryTypedUnReadCount(final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (mConMgr == null) {
            return;
        }

        mConMgr.asyncGetAllConversations(new QChatCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations == null || conversations.isEmpty()) {
                    CallbackUtils.onSuccess(callback, null);
                    return;
                }
                HashMap<Integer, Integer> unReadCounts = new HashMap<>();
                int notDisturb = 0;
                int disturb = 0;
                for (Conversation conv : conversations) {
                    // If several group-notice conversations exist, the last one's count wins for
                    // key 1.
                    if (Conversation.ConversationType.GroupNotice == conv.getConversationType()) {
                        unReadCounts.put(UnReadTypedGroupNotice, conv.getUnreadMessageCount());
                        continue;
                    }

                    if (conv.isNotDisturb()) {
                        notDisturb += conv.getUnreadMessageCount();
                    } else {
                        disturb += conv.getUnreadMessageCount();
                    }
                }
                unReadCounts.put(UnReadTypedNotDisturb, notDisturb);
                unReadCounts.put(UnReadTypedDisturb, disturb);
                CallbackUtils.onSuccess(callback, unReadCounts);
            }

            @Override
            public void onError(int errno, String errmsg) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * The server quit comes first; only on its success is the group exited locally, with the
     * callback answered by asyncExitGroup, and its entries removed from both daily sync markers.
     */
    public static void asyncQuitGroup(final long groupId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if(groupId <= 0) {
            CallbackUtils.onError(callback,-9901, "groupId is invalid");
            return;
        }
        String traceId = CommonUtils.genTraceId();

        AsyncNetHelper.quitGroup(groupId, SDK_VERSION, traceId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "quitGroup onResponse data:" + data);

                if (getGroupManager() != null) {
                    getGroupManager().asyncExitGroup(groupId, callback);
                }

                clearSyncedGroupInfo(getAppContext(), groupId);
                clearSyncedGroupMember(getAppContext(), groupId);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                Logger.i(TAG, "quitGroup onFailure errno:" + errno + ", msg:" + errmsg);
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Only the group id is checked; lastId and pageSize go to the server as given and the raw
     * reply string is returned.
     */
    public static void asyncGetJoinRequestList(long groupId, long lastId, int pageSize, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if(groupId <= 0) {
            CallbackUtils.onError(callback,-9901, "invalid params");
            return;
        }
        String traceId = CommonUtils.genTraceId();

        AsyncNetHelper.getJoinRequestList(groupId, lastId, pageSize, traceId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * The raw reply string is passed to the callback, as in the other join-request calls.
     */
    public static void asyncDeleteJoinRequest(long groupId, long applyId, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if(groupId <= 0) {
            CallbackUtils.onError(callback,-9901, "invalid params");
            return;
        }
        String traceId = CommonUtils.genTraceId();

        AsyncNetHelper.deleteJoinRequest(groupId, applyId, traceId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Both ids must be positive, else -9901.
     */
    public static void asyncAcceptJoinRequest(long groupId, long applyId, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if(groupId <= 0 || applyId <= 0) {
            CallbackUtils.onError(callback,-9901, "invalid params");
            return;
        }
        String traceId = CommonUtils.genTraceId();

        AsyncNetHelper.acceptJoinRequest(groupId, applyId, SDK_VERSION, traceId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Passes the reply string through unparsed.
     */
    public static void asyncRequestJoinGroup(long groupId, long reserver, QChatCallback callback) {
        if(!checkLogin(callback)) {
            return;
        }
        if(groupId <= 0 && reserver <= 0) {
            CallbackUtils.onError(callback,-9901, "invalid params");
            return;
        }

        AsyncNetHelper.requestJoinGroup(groupId, reserver, CommonUtils.genTraceId(), new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Sends the current user's nickname from UserUtilsLite along with the refusal.
     */
    public static void asyncRefuseRequestJoinGroup(long groupId, long applyId, QChatCallback callback) {
        if(!checkLogin(callback)) {
            return;
        }
        if(groupId <= 0 && applyId <= 0) {
            CallbackUtils.onError(callback,-9901, "invalid params");
            return;
        }

        AsyncNetHelper.refuseJoinGroup(groupId, applyId, CommonUtils.genTraceId(), SDK_VERSION, UserUtilsLite.getUserNickname(), new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Requests with fixed arguments 0 and 4. The reply is parsed into a JSONObject, a non-JSON
     * reply becomes -9002, and a null callback is skipped.
     */
    public static void asyncGetFeedsEnterInGroup(long groupId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if(groupId <= 0) {
            CallbackUtils.onError(callback,-9901, "invalid params");
            return;
        }

        AsyncNetHelper.getFeedsEnterInGroup(groupId, 0, 4, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "asyncGetFeedsEnterInGroup onResponse data:" + data);
                try {
                    JSONObject json = new JSONObject(data);
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Same reply handling as asyncGetFeedsEnterInGroup.
     */
    public static void asyncGetFeedsListInGroup(long groupId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if(groupId <= 0) {
            CallbackUtils.onError(callback,-9901, "invalid params");
            return;
        }

        AsyncNetHelper.getFeedsListInGroup(groupId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "getFeedsListInGroup onResponse data:" + data);
                try {
                    JSONObject json = new JSONObject(data);
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Duplicates are ignored; a null listener can be added, and dispatch skips it.
     */
    public static void registQuitGroupListeners(QuitGroupListener quitGroupListener) {
        synchronized (mQuitGroupListenerLock) {
            if (!quitGroupListeners.contains(quitGroupListener)) {
                quitGroupListeners.add(quitGroupListener);
            }
        }
    }

    public static void unregistQuitGroupListeners(QuitGroupListener quitGroupListener) {
        synchronized (mQuitGroupListenerLock) {
            if (quitGroupListeners.contains(quitGroupListener)) {
                quitGroupListeners.remove(quitGroupListener);
            }
        }
    }

    /**
     * Always registers with FilterType.Any, whatever filterType is passed.
     */
    public static void registNewMessageListener(Long groupId, NewMessageListener.FilterType filterType, NewMessageListener newMessageListener) {
        //filterType  暂时不用
        if (!checkLogin(null)) {
            return;
        }
        if (newMessageListener == null) {
            return;
        }
        if (mChatMgr != null) {
            mChatMgr.registNewMessageListener(groupId, NewMessageListener.FilterType.Any, newMessageListener);
        }
    }

    /**
     * Unregisters with FilterType.Any too, matching how registNewMessageListener registered it.
     */
    public static void unregistNewMessageListener(Long groupId, NewMessageListener.FilterType filterType, NewMessageListener newMessageListener) {
        //filterType  暂时不用
        if (!checkLogin(null)) {
            return;
        }
        if (newMessageListener == null) {
            return;
        }
        if (mChatMgr != null) {
            mChatMgr.unregistNewMessageListener(groupId, NewMessageListener.FilterType.Any, newMessageListener);
        }
    }

    /**
     * Does nothing when not logged in, for a null listener, or before the chat manager exists.
     */
    public static void registRecallMessageListener(Long groupId, RecallMessageListener recallMessageListener) {
        if (!checkLogin(null)) {
            return;
        }
        if (recallMessageListener == null) {
            return;
        }
        if (mChatMgr != null) {
            mChatMgr.registRecallMessageListener(groupId, recallMessageListener);
        }
    }

    public static void unregistRecallMessageListener(Long groupId, RecallMessageListener recallMessageListener) {
        if (!checkLogin(null)) {
            return;
        }
        if (recallMessageListener == null) {
            return;
        }
        if (mChatMgr != null) {
            mChatMgr.unregistRecallMessageListener(groupId, recallMessageListener);
        }
    }

    /**
     * Does nothing when not logged in or for a null listener.
     */
    public static void registDeleteMessageListener(Long groupId, DeleteMessageListener deleteMessageListener) {
        if (!checkLogin(null)) {
            return;
        }
        if (deleteMessageListener == null) {
            return;
        }
        mChatMgr.registDeleteMessageListener(groupId, deleteMessageListener);
    }

    public static void unregistDeleteMessageListener(Long groupId, DeleteMessageListener deleteMessageListener) {
        if (!checkLogin(null)) {
            return;
        }
        if (deleteMessageListener == null) {
            return;
        }
        mChatMgr.unregistDeleteMessageListener(groupId, deleteMessageListener);
    }

    /**
     * Updates the stored message through the chat manager.
     */
    public static void asyncUpdateMessage(Message message, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (mChatMgr != null) {
            mChatMgr.updateMessage(message, callback);
        }
    }

    /**
     * The three modify calls differ only in the server key, "notice", "name" or "join_check"; only
     * the key is checked, so an empty value is sent as is.
     */
    public static void asyncModifyGroupNotice(long groupId, String gnotice, boolean isNotifyAll, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        asyncModifyGroupInfo(groupId, "notice", gnotice, isNotifyAll, callback);
    }

    public static void asyncModifyGroupName(final long groupId, String gname, boolean isNotifyAll, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        asyncModifyGroupInfo(groupId, "name", gname, isNotifyAll, callback);
    }

    public static void asyncModifyGroupApplySet(final long groupId, String join_check, boolean isNotifyAll, QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        asyncModifyGroupInfo(groupId, "join_check", join_check, isNotifyAll, callback);
    }

    /**
     * The flag is converted with CommonUtils.bool2int and sent as its decimal string under "top".
     */
    public static void asyncSetGroupTop(final long groupId, boolean isTop, QChatCallback callback) {
        asyncSetGroupProfile(groupId, "top", String.valueOf(CommonUtils.bool2int(isTop)), callback);
    }

    /**
     * The key "no_distub" is the same one genQHGroup reads back from the group's "settings"
     * object.
     */
    public static void asyncSetGroupNotDisturb(final long groupId, boolean isNotDisturb, QChatCallback callback) {
        asyncSetGroupProfile(groupId, "no_distub", String.valueOf(CommonUtils.bool2int(isNotDisturb)), callback);
    }

    /**
     * The isNotDisturb parameter holds the value for whichever key is given. The reply is parsed
     * as the updated group and asyncUpdateGroupInfo answers the callback; a parse failure becomes
     * -9002.
     */
    private static void asyncSetGroupProfile(final long groupId, String key, String isNotDisturb, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if(groupId > 0 && !TextUtils.isEmpty(key)  && !TextUtils.isEmpty(isNotDisturb)) {
            AsyncNetHelper.setGroupProfile(groupId, key, isNotDisturb, new NetActionListener() {
                @Override
                public void onResponse(String data) {
                    Logger.i(TAG, "setGroupProfile onResponse data:" + data);
                    try {
                        QHGroup group = parseQHGroup(new JSONObject(data));
                        if (getGroupManager() != null) {
                            getGroupManager().asyncUpdateGroupInfo(group, callback);
                        }
                    } catch (Throwable t) {
                        onFailure(t, -9002, "exception:" + t.getMessage(), null);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                    CallbackUtils.onError(callback, errno, errmsg);
                }
            });
        } else {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
    }

    /**
     * Makes no login check itself; its callers do. Needs a positive group id and non-empty key,
     * else -9901.
     */
    private static void asyncModifyGroupInfo(final long groupId, String key, String value, boolean isNotifyAll, final QChatCallback callback) {
        if(groupId > 0 && !TextUtils.isEmpty(key)) {
            AsyncNetHelper.modifyGroupInfo(groupId, key, value, isNotifyAll, new NetActionListener() {
                @Override
                public void onResponse(String data) {
                    Logger.i(TAG, "asyncModifyGroupInfo onResponse data:" + data);
                    try {
                        QHGroup group = parseQHGroup(new JSONObject(data));
                        if (getGroupManager() != null) {
                            getGroupManager().asyncUpdateGroupInfo(group, callback);
                        }
                    } catch (Throwable t) {
                        onFailure(t, -9002, "exception:" + t.getMessage(), null);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                    Logger.i(TAG, "asyncModifyGroupInfo onFailure errno:" + errno + ",msg:" + errmsg);
                    CallbackUtils.onError(callback, errno, errmsg);
                }
            });
        } else {
            CallbackUtils.onError(callback,-9901, "invalid params");
        }
    }

    /**
     * Only group chat messages are sent; any other chat type returns without calling the callback.
     * The at-ids come from AT bodies only, and iceBreak from text or AT bodies, 0 otherwise.
     */
    static void sendMsgToServer(final Message message, final QChatCallback callback) {
        Logger.i(TAG, "dbgmsg asyncSendMsg start traceId: " + message.getTraceId());

        final long groupId;
        String body;
        String bodyBin;
        String atIds;
        int iceBreak;

        body = MessageUtils.getMessageContentToSend(message.getType(), message.getBody());
        bodyBin = MessageUtils.getMessageContentBinToSend(message.getType(), message.getBody());

        iceBreak = 0;
        if(Message.ChatType.GroupChat == message.getChatType()) {
            groupId = message.getTo().getId();
            atIds = Message.Type.AT == message.getType() ? ((AtMessageBody)message.getBody()).getAtUserIds() : "";
            if (message.getBody() instanceof TextMessageBody) {
                iceBreak = ((TextMessageBody)message.getBody()).iceBreak;
            } else if (message.getBody() instanceof AtMessageBody) {
                iceBreak = ((AtMessageBody)message.getBody()).iceBreak;
            }
        } else {
            return;
        }

        sendMsgToServer(groupId, message.getTraceId(), message.getType().getValue(),
                body, bodyBin, atIds, iceBreak, callback);
    }

    /**
     * Needs a positive group id and message type and non-empty trace id and content, else -9901.
     * On success the raw reply string is passed to callback.onSuccess directly.
     */
    private static void sendMsgToServer(final long groupId, final String traceId, final int msgType, final String content, final String contentBin, final String atIds, final int iceBreak, final QChatCallback callback) {
        Logger.i(TAG, "dbgmsg asyncSendGroupMsg start traceId: " + traceId +",gid:"+groupId+", msgType:"+msgType+" , content:"+content);
        if (groupId > 0L && !TextUtils.isEmpty(traceId) && msgType > 0
                && !TextUtils.isEmpty(content)) {
            AsyncNetHelper.sendMsg(groupId, traceId, msgType, content, contentBin, atIds, SDK_VERSION, iceBreak, new NetActionListener() {
                @Override
                public void onResponse(String data) {
                    Logger.i(TAG, "asyncSendMsg onResponse data:" + data);
                    callback.onSuccess(data);
                }

                @Override
                public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                    CallbackUtils.onError(callback, errno, errmsg);
                }
            });
        } else {
            if (callback != null) {
                callback.onError(-9901, "invalid params");
            }
        }
    }

    /**
     * The page number is one-based and turned into an offset: page 1 of 400 starts at 0, page 3 at
     * 800. The member sync marker is set before parsing, so it is set even when parsing fails. A
     * reply without a "members" array fails in the loop and becomes -9002.
     */
    private static void asyncGetGroupMembers(final long groupId, final long version, final int page, final int pageSize, final QChatCallback callback) {
        if (groupId > 0 && page > 0 && pageSize > 0) {
            Logger.i(TAG, "asyncGetGroupMembers from net");
            AsyncNetHelper.getGroupMembers(groupId, version, (page - 1) * pageSize, pageSize, "", new NetActionListener() {
                @Override
                public void onResponse(String data) {
                    setSyncedGroupMember(getAppContext(), groupId);
                    Logger.i(TAG, "asyncGetGroupMembers onResponse data:" + data);
                    try {
                        JSONObject json = new JSONObject(data);
                        // Rows whose uid matches UserUtilsLite.getUserId() also update UserCache's active
                        // mark and role for this group.
                        String uId = UserUtilsLite.getUserId();

                        JSONArray array = json.optJSONArray("members");
                        List<BizUser> bizUsers = new ArrayList<>();
                        List<QHGroupMember> memberList = new ArrayList<>();
                        for (int counter = 0; counter < array.length(); counter++) {
                            JSONObject item = array.optJSONObject(counter);
                            BizUser bizUser = parseBizUser(item);
                            if (bizUser != null) {
                                bizUsers.add(bizUser);
                            }
                            // genQHGroupMember returns null when bizUser is null, so a member is
                            // kept only when its user was parsed.
                            QHGroupMember groupMember = parseQHGroupMember(groupId, bizUser, item);
                            if (groupMember != null) {
                                if (TextUtils.equals(uId, String.valueOf(groupMember.getUserId()))) {
                                    UserCache.setActiveMark(groupId, groupMember.getActiveMarkInfo());
                                    UserCache.setRole(groupId, groupMember.getRole());
                                }
                                memberList.add(groupMember);
                            }
                        }
                        Logger.i(TAG, "asyncGetGroupMembers onResponse memberList is :" + memberList.size());
                        // Users are saved before the members, and asyncUpdateGroupMembers answers
                        // the callback.
                        if (getUserManager2() != null) {
                            getUserManager2().updateUserInfos(bizUsers, null);
                        }
                        if (getGroupManager() != null) {
                            getGroupManager().asyncUpdateGroupMembers(memberList, callback);
                        }
                    } catch (Throwable t) {
                        onFailure(t, -9002, "exception:" + t.getMessage(), null);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                    CallbackUtils.onError(callback, errno, errmsg);
                }
            });
        } else {
            CallbackUtils.onError(callback, -9901, "invalid params");
        }
    }

    /**
     * Thin package-level entry to the paged network fetch.
     */
    static void asyncGetGroupMembersPage(final long groupId, final long version, final int page, final int pageSize, final QChatCallback callback) {
        asyncGetGroupMembers(groupId, version, page, pageSize, callback);
    }

    /**
     * When a full sync is due, the group list is fetched and merged first, the sync date is saved
     * only on success, and the link is connected in either case. Otherwise it connects at once.
     */
    private static void syncAllAndConnect(final String linkToken, final String userId) {
        boolean needSyncAll = getNeedSyncAll(getAppContext(), userId);
        if (needSyncAll) {
            asyncGetGroupList(CommonUtils.str2long(userId), new QChatCallback() {
                @Override
                public void onError(int errno, String errmsg) {
                    doNext();
                }

                @Override
                public void onSuccess(Object userArray) {
                    setSyncAllLastDate(getAppContext(), userId);
                    doNext();
                }

                private void doNext() {
                    connectWithToken(linkToken);
                }
            });
        } else {
            connect(linkToken);
        }
    }

    /**
     * Offline, the database answers; online, the first 400 members are fetched from the server.
     */
    private static void asyncForceGetGroupMembers(final long groupId, final long version, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }

        if (!com.qihoo.qchat.utils.CommonUtils.isNetWorkConnected(getAppContext())) {
            Logger.i(TAG, "asyncForceGetGroupMembers network no connected, get from db");
            if (mGrpMgr != null) {
                mGrpMgr.asyncGetGroupMembers(groupId, callback);
            }
            return;
        }
        Logger.i(TAG, "asyncForceGetGroupMembers do");
        asyncGetGroupMembers(groupId, version, 1,400, callback);
    }

    /**
     * Offline, the database answers. When the sync check says no sync is needed, the database
     * answers unless it returns null or no members, in which case the first page is fetched; a
     * database error is passed on as is. Otherwise the first 400 members come from the server.
     */
    public static void asyncGetGroupMembers(final long groupId, final long version, final QChatCallback callback) {
        if(!checkLogin(callback)) {
            return;
        }

        if (!com.qihoo.qchat.utils.CommonUtils.isNetWorkConnected(getAppContext())) {
            Logger.i(TAG, "asyncGetGroupMembers network no connected, get from db");
            if (mGrpMgr != null) {
                mGrpMgr.asyncGetGroupMembers(groupId, callback);
            }
            return;
        }

        if(!getNeedSyncGroupMember(getAppContext(), groupId)) {
            Logger.i(TAG, "asyncGetGroupMembers no need sync, get from db");
            if (mGrpMgr != null) {
                mGrpMgr.asyncGetGroupMembers(groupId, new QChatCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        if (data == null) {
                            Logger.i(TAG, "asyncGetGroupMembers get from db data is null");
                            asyncGetGroupMembersPage(groupId, version, 1, 400, callback);
                            return;
                        }

                        List<QHGroupMember> member = (List<QHGroupMember>) data;
                        if (member.isEmpty()) {
                            Logger.i(TAG, "asyncGetGroupMembers get from db memberList is null or empty");
                            asyncGetGroupMembersPage(groupId, version, 1, 400, callback);
                            return;
                        }

                        CallbackUtils.onSuccess(callback, data);
                    }

                    @Override
                    public void onError(int errno, String errmsg) {
                        CallbackUtils.onError(callback, errno, errmsg);
                    }
                });
            }
            return;
        }
        asyncGetGroupMembers(groupId, version, 1,400, callback);
    }

    /**
     * Starts the group count and last-message-time refreshes without waiting for them, then loads
     * every group. State 1 is set before the group manager check, so with no manager the state
     * stays 1.
     */
    static void asyncLoadCache() {
        if (mGrpMgr != null) {
            mGrpMgr.asyncGetAllNormalGroupCount(null);
        }
        if (mChatMgr != null) {
            mChatMgr.asyncUpdateLastMessageTime();
        }

        mCacheStatus = CACHE_STATUS_LOADING;
        if (getGroupManager() != null) {
            getGroupManager().asyncGetAllGroup(new QChatCallback<List<QHGroup>>() {
                @Override
                public void onError(int errno, String errmsg) {
                    QChatKitAgent.setCacheStatus(getCacheStatusLoadFailed());
                }

                @Override
                public void onSuccess(List<QHGroup> data) {
                    // A null group list leaves the state at 1, so listeners gated on state 2 keep
                    // dropping events.
                    if (data == null) {
                        return;
                    }
                    QChatKitGroupCache.set(data);
                    Iterator<QHGroup> groupIter = data.iterator();
                    while (groupIter.hasNext()) {
                        // Seeds UserCache from each group's members before the state becomes 2.
                        UserCache.init(groupIter.next().getMembers());
                    }

                    QChatKitAgent.setCacheStatus(getCacheStatusLoadSuccess());
                    Logger.i(TAG, "asyncLoadCache AllGroup onSuccess");
                    QPushAgent.showNotice(getAppContext());
                }
            });
        }
    }

    /**
     * The admin and owner calls below make no login check and pass the reply string through
     * unparsed.
     */
    public static void grantAdmin(long gId, String uId, final QChatCallback callback) {
        AsyncNetHelper.grantAdmin(gId, uId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    public static void recoverAdmin(long gId, long uId, final QChatCallback callback) {
        AsyncNetHelper.recoverAdmin(gId, uId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    public static void exchangeOwner(long gId, long nuId, final QChatCallback callback) {
        AsyncNetHelper.exchangeOwner(gId, nuId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * The action value is sent to the server unchanged.
     */
    public static void bannedMembers(long gId, String uId, int action, final QChatCallback callback) {
        AsyncNetHelper.bannedMembers(gId, uId, action, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * A fresh trace id is generated for the request; the message id and the message's own trace id
     * identify what to recall.
     */
    public static void recall(long gid, long mid, String traceId, int msgType, final QChatCallback callback) {
        AsyncNetHelper.recall(gid, CommonUtils.genTraceId(), mid, traceId, msgType, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                CallbackUtils.onSuccess(callback, data);
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Offline, reports success with null instead of an error. Members are parsed as in the member
     * fetch but only returned, not stored; a reply without "members" becomes -9002.
     */
    public static void asyncGetGroupBanneds(final long gId, final QChatCallback callback) {
        if(gId <= 0) {
            CallbackUtils.onError(callback,-9901, "invalid params");
            return;
        }
        if (!com.qihoo.qchat.utils.CommonUtils.isNetWorkConnected(getAppContext())) {
            CallbackUtils.onSuccess(callback, null);
            return;
        }
        AsyncNetHelper.getGroupBanneds(gId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray array = json.optJSONArray("members");
                    List<QHGroupMember> memberList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        BizUser bizUser = parseBizUser(item);
                        QHGroupMember groupMember = parseQHGroupMember(gId, bizUser, item);
                        if (groupMember != null) {
                            memberList.add(groupMember);
                        }
                    }
                    CallbackUtils.onSuccess(callback, memberList);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Same parsing as asyncGetGroupBanneds, but with no network check.
     */
    public static void asyncGetGroupBannedables(final long gId, final QChatCallback callback) {
        if(gId <= 0) {
            CallbackUtils.onError(callback,-9901, "invalid params");
            return;
        }
        AsyncNetHelper.getGroupBannedables(gId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONArray array = json.optJSONArray("members");
                    List<QHGroupMember> memberList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        BizUser bizUser = parseBizUser(item);
                        QHGroupMember groupMember = parseQHGroupMember(gId, bizUser, item);
                        if (groupMember != null) {
                            memberList.add(groupMember);
                        }
                    }
                    CallbackUtils.onSuccess(callback, memberList);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Both type and group id must be positive, else -9901. Only the "url" field is returned, as an
     * empty string when it is missing.
     */
    static void asyncGetDownloadUrl(final int type, final long gId, final int businessType, final String fileName, final QChatCallback callback) {
        if(gId <= 0 || type <= 0) {
            if (callback != null) {
                callback.onError(-9901, "invalid params");
            }
            return;
        }
        String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.getDownloadUrl(type, gId, businessType, fileName, SDK_VERSION, traceId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "asyncGetDownloadUrl onResponse data:" + data);
                try {
                    JSONObject json = new JSONObject(data);
                    callback.onSuccess(json.optString("url"));
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Same checks as asyncGetDownloadUrl, but the whole reply object is returned.
     */
    static void asyncGetUploadUrl(final int type, final long gId, final long businessType, final int dataType, final int max_num, final String fileName, final QChatCallback callback) {
        if(gId <= 0 || type <= 0) {
            if (callback != null) {
                callback.onError(-9901, "invalid params");
            }
            return;
        }
        String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.getUploadUrl(type, gId, businessType, dataType, max_num, fileName, SDK_VERSION, traceId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "asyncGetUploadUrl onResponse data:" + data);
                try {
                    JSONObject json = new JSONObject(data);
                    callback.onSuccess(json);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    static UserManager getUserManager2() {
        return mUserMgr;
    }

    static BizUser parseBizUser(JSONObject item) {
        return genBizUser(item);
    }

    /**
     * Maps "uid", "avatar" and "nickname"; missing fields give empty strings. The "extends" value
     * is kept as raw text in BizUserExtInfo, and is skipped when empty.
     */
    private static BizUser genBizUser(JSONObject item) {
        if (item == null) {
            return null;
        }

        BizUser bizUser = new BizUser();
        bizUser.setUserId(CommonUtils.str2long(item.optString("uid")));
        bizUser.setAvatarUrl(item.optString("avatar"));
        bizUser.setNickname(item.optString("nickname"));

        String extInfo = item.optString("extends");

        if (TextUtils.isEmpty(extInfo)) {
            return bizUser;
        }

        BizUserExtInfo bizUserExtInfo = new BizUserExtInfo();
        bizUserExtInfo.setOriginJsonStr(extInfo);
        bizUser.setUserExtInfo(bizUserExtInfo);

        return bizUser;
    }

    private static BizUser genMessageBizUser(JSONObject item) {
        if (item == null) {
            return null;
        }

        BizUser bizUser = new BizUser();
        bizUser.setUserId(CommonUtils.str2long(item.optString("user_id")));
        bizUser.setAvatarUrl(item.optString("avatar"));
        bizUser.setNickname(item.optString("name"));

        return bizUser;
    }

    static QHGroupMember parseQHGroupMember(long gId, BizUser bizUser, JSONObject item) {
        return genQHGroupMember(gId, bizUser, item);
    }

    /**
     * Returns null when item or bizUser is null. The role and join time default to 0 when missing,
     * and the active mark is read from an "extends" object if there is one.
     */
    private static QHGroupMember genQHGroupMember(long gId, BizUser bizUser, JSONObject item) {
        if (item == null || bizUser == null) {
            return null;
        }

        long joinTime = item.optLong("jointime");
        QHGroupMember member = new QHGroupMember(bizUser, gId, joinTime);

        member.setRole(item.optInt("role"));

        JSONObject extendsJson = item.optJSONObject("extends");
        if(extendsJson != null) {
            member.setActiveMark(extendsJson.optString("active_mark"));
        }

        return member;
    }

    static QHGroupMember parseGroupMember(long gId, JSONObject item) {
        return genQHGroupMember(gId, item);
    }

    /**
     * Builds a member without a BizUser, taking the user id from "uid". The "extends" value is
     * also stored whole as text, next to its active mark.
     */
    private static QHGroupMember genQHGroupMember(long gId, JSONObject item) {
        if (item == null) {
            return null;
        }

        QHGroupMember member = new QHGroupMember();
        member.setGroupId(gId);
        member.setJoinTime(item.optLong("jointime"));
        member.setRole(item.optInt("role"));

        JSONObject extendsJson = item.optJSONObject("extends");
        if(extendsJson != null) {
            member.setActiveMark(extendsJson.optString("active_mark"));
        }

        member.setUserId(CommonUtils.str2long(item.optString("uid")));
        member.setExtInfo(item.optString("extends"));

        return member;
    }

    static QHGroup parseQHGroup(JSONObject item) {
        return genQHGroup(item);
    }

    /**
     * The item must not be null. Missing numbers become 0 and missing strings empty, so a group
     * without "gid" gets id 0. Top, top time and not-disturb come only from a "settings" object.
     */
    private static QHGroup genQHGroup(JSONObject item) {
        QHGroup group = new QHGroup();
        group.setId(CommonUtils.str2long(item.optString("gid")));
        group.setGroupName(item.optString("gname"));
        group.setJoinCheck(item.optInt("join_check"));
        group.setType(item.optInt("type"));
        group.setOwnerId(CommonUtils.str2long(item.optString("owner")));
        group.setGroupNotice(item.optString("notice"));
        group.setAvatar(item.optString("avatar"));
        group.setLastModifiedTime(item.optLong("modtime"));
        group.setMemberVersion(item.optLong("version"));
        group.setMemberTotal(item.optInt("total"));
        JSONObject noticeModifyInfoObj = item.optJSONObject("notice_modify_info");
        if (noticeModifyInfoObj != null) {
            group.parseNoticeModifyInfo(noticeModifyInfoObj);
        }

        JSONObject setting_json = item.optJSONObject("settings");
        if (setting_json != null) {
            group.setTopTime(setting_json.optLong("top_time"));
            group.setIsTop(CommonUtils.int2bool(setting_json.optInt("top")));
            group.setIsNotDisturb(CommonUtils.int2bool(setting_json.optInt("no_distub")));
        }
        JSONObject group_notice_json = item.optJSONObject("group_notice");
        if (group_notice_json != null) {
            group.parseNoticeInfo(group_notice_json);
        }

        group.setShow_add_icon(item.optInt("show_add_icon"));

        return group;
    }

    /**
     * Expiry is now plus expire seconds, for example 3600 gives one hour ahead; the long
     * multiplier keeps large values from overflowing. Passing null and -1, as connect's error
     * handler does, sets expiry a second in the past, so the token reads as absent.
     */
    static void setLongLinkToken(Context context, String userId, String linkToken, int expire) {
        SPUtils.setString(context, userId, SP_KEY_LONG_LINK_TOKEN, linkToken);
        SPUtils.setLong(context, userId, SP_KEY_LONG_LINK_TOKEN_EXPIRED_TIME, System.currentTimeMillis() + expire * 1000L);
    }

    /**
     * An id with nothing stored has expiry 0, so the token is null; a token is returned only while
     * now is not past its expiry.
     */
    static String getLonkLinkToken(Context context, String userId) {
        long expiredTime = SPUtils.getLong(context, userId, SP_KEY_LONG_LINK_TOKEN_EXPIRED_TIME, 0);
        if (System.currentTimeMillis() > expiredTime) {
            return null;
        }

        return SPUtils.getString(context, userId, SP_KEY_LONG_LINK_TOKEN, null);
    }

    static boolean getNeedSyncAll(Context context, String userId) {
        String date = SPUtils.getString(context, userId, SP_KEY_SYNC_ALL_LAST_DATE, "");
        String todayDate = CommonUtils.convDate(System.currentTimeMillis());

        return true;
    }

    /**
     * Records today's date as returned by CommonUtils.convDate.
     */
    static void setSyncAllLastDate(Context context, String userId) {
        SPUtils.setString(context, userId, SP_KEY_SYNC_ALL_LAST_DATE, CommonUtils.convDate(System.currentTimeMillis()));
    }

    static boolean getNeedSyncGroupMember(Context context, long groupId) {
        // Locks on the key string constant, as do setSyncedGroupMember and clearSyncedGroupMember,
        // so reads and writes of mSyncGroupMemberCache don't interleave.
        synchronized (SP_KEY_SYNC_GROUP_MEMBER) {
            if (mSyncGroupMemberCache == null) {
                mSyncGroupMemberCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_MEMBER, "");
            }
            return true;
        }
    }

    /**
     * A marker from an earlier day is replaced: "<yesterday>:5:7" becomes "<today>:9" when group 9
     * is synced. On the same day the item is appended, even if it is already present. Every change
     * is saved through SPUtils.
     */
    static void setSyncedGroupMember(Context context, long groupId) {
        synchronized (SP_KEY_SYNC_GROUP_MEMBER) {
            if (mSyncGroupMemberCache == null) {
                mSyncGroupMemberCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_MEMBER, "");
            }

            String today = CommonUtils.convDate(System.currentTimeMillis());
            if (!isTodayCache(mSyncGroupMemberCache, today)) {
               mSyncGroupMemberCache = today + genSearchItem(groupId);
            } else {
                mSyncGroupMemberCache = mSyncGroupMemberCache + genSearchItem(groupId);
            }

            SPUtils.setString(context, SP_KEY_SYNC_GROUP_MEMBER, mSyncGroupMemberCache);
        }
    }

    /**
     * Only today's marker is edited; one from an earlier day is left alone, since isTodayCache
     * already treats it as empty.
     */
    static void clearSyncedGroupMember(Context context, long groupId) {
        synchronized (SP_KEY_SYNC_GROUP_MEMBER) {
            if (mSyncGroupMemberCache == null) {
                mSyncGroupMemberCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_MEMBER, "");
            }

            String today = CommonUtils.convDate(System.currentTimeMillis());
            if (!isTodayCache(mSyncGroupMemberCache, today)) {
                return;
            }

            String cache = removeItem(mSyncGroupMemberCache, groupId);
            mSyncGroupMemberCache = cache;
            SPUtils.setString(context, SP_KEY_SYNC_GROUP_MEMBER, cache);
        }
    }

    static boolean getNeedSyncGroupInfo(Context context, long groupId) {
        return true;
    }

    /**
     * Removes the first whole item ":<groupId>" only; e.g. "<today>:12:34" with group 34
     * becomes "<today>:12", and group 12 leaves ":123" alone. A cache without it comes back as
     * it is.
     */
    private static String removeItem(String cache, long groupId) {
        String item = genSearchItem(groupId);
        int index = cache.indexOf(item);
        // A hit counts only when followed by ':' or the end of the string; otherwise the search
        // resumes one character later.
        while (index >= 0 && index + item.length() < cache.length() && cache.charAt(index + item.length()) != ':') {
            index = cache.indexOf(item, index + 1);
        }
        if (index < 0) {
            return cache;
        }
        int itemLength = item.length();
        int start = index;
        int end = index + itemLength;
        int cacheLength = cache.length();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(cache.substring(0, start));
            if(end < cacheLength) {
                sb.append(cache.substring(end, cacheLength));
            }
            return sb.toString();
        } catch (Throwable th) {

        }

        return "";
    }

    private static boolean search(String cache, long groupId) {
        return cache.indexOf(genSearchItem(groupId)) > 0;
    }

    /**
     * The marker must be longer than the date, that is, hold at least one item, and begin with
     * today's date. A marker holding only the date therefore reads as not today, and the next set
     * replaces it.
     */
    private static boolean isTodayCache(String cache, String cacheToday) {
        int currLen = cacheToday.length();
        if (cache.length() <= currLen) {
            return false;
        }
        try {
            String date = cache.substring(0, currLen);
            return cacheToday.equals(date);
        } catch (Throwable th) {

        }

        return false;
    }

    /**
     * Same rules as setSyncedGroupMember, applied to the group info marker under its own lock.
     */
    static void setSyncedGroupInfo(Context context, long groupId) {
        synchronized (SP_KEY_SYNC_GROUP_INFO) {
            if (mSyncGroupInfoCache == null) {
                mSyncGroupInfoCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_INFO, "");
            }

            String today = CommonUtils.convDate(System.currentTimeMillis());
            if (!isTodayCache(mSyncGroupInfoCache, today)) {
                mSyncGroupInfoCache = today + genSearchItem(groupId);
            } else {
                mSyncGroupInfoCache = mSyncGroupInfoCache + genSearchItem(groupId);
            }

            SPUtils.setString(context, SP_KEY_SYNC_GROUP_INFO, mSyncGroupInfoCache);
        }
    }

    /**
     * Same rules as clearSyncedGroupMember, for the group info marker.
     */
    static void clearSyncedGroupInfo(Context context, long groupId) {
        synchronized (SP_KEY_SYNC_GROUP_INFO) {
            if (mSyncGroupInfoCache == null) {
                mSyncGroupInfoCache = SPUtils.getString(context, SP_KEY_SYNC_GROUP_INFO, "");
            }

            String today = CommonUtils.convDate(System.currentTimeMillis());
            if (!isTodayCache(mSyncGroupInfoCache, today)) {
                return;
            }

            mSyncGroupInfoCache = removeItem(mSyncGroupInfoCache, groupId);
            SPUtils.setString(context, SP_KEY_SYNC_GROUP_INFO, mSyncGroupInfoCache);
        }
    }

    /**
     * Builds the marker item, for example ":34" for group 34.
     */
    private static String genSearchItem(long groupId) {
        String sp = ":";
        return sp + groupId;
    }

    static void connectWithToken(String linkToken) {
        connect(linkToken);
    }

    /**
     * Opens the long link with the given token. On any error except SDK_NOT_INIT the SDK is
     * rebuilt for the same user: the stored token is cleared, the SDK is re-initialised with the
     * last config and doLogin runs again, then a new token is requested.
     */
    private static void connect(String linkToken) {
        QChatAgent.getInstance().connectIM(linkToken, false, new QChatConnectErrorCallback() {
            private String lastUserId;
            private InitConfig lastConfig;

            // True only when a config was captured and the captured user id is valid for the SDK.
            public boolean checkLastUserLogon() {
                if (lastConfig == null) {
                    return false;
                }

                return !QChatAgent.getInstance().isInvalidUserId(lastUserId);
            }

            @Override
            public void onError(int qcode, String msg) {
                Logger.i(TAG, "connect onError :" + qcode);
                if (Errors.QChatNo.SDK_NOT_INIT == qcode) {
                    return;
                }

                // Captured before destroy, which is why they are read before the lock is taken.
                lastUserId = QChatAgent.getInstance().getUserId();
                lastConfig = GlobalConfig.getInitConfig();

                Context context = getAppContext();
                // Same monitor as the synchronized init and login, so neither can run while the
                // SDK is destroyed and rebuilt.
                synchronized (QChatKitAgent.class) {
                    QChatAgent.getInstance().destroy();

                    if (context != null) {
                        QChatKitAgent.setLongLinkToken(context, lastUserId, null, -1);
                        QChatAgent.getInstance().init(context, lastConfig);
                        QChatAgent.getInstance().setDebugMode(AppCommonHelper.getAppIsDebug());
                        QChatKitAgent.loginWithUserId(lastUserId);
                    }
                }
                if (checkLastUserLogon()) {
                    Logger.i(TAG, "connect onError updateLongLinkToken :" + lastUserId);
                    refreshLongLinkToken(lastUserId);
                }
            }
        });
    }

    static void refreshLongLinkToken(final String userId) {
        updateLongLinkToken(userId);
    }

    static void getGroupInfoFromNet(final long groupId, final long version, final QChatCallback callback) {
        doGetGroupInfo(groupId, version, callback);
    }

    static void loginWithUserId(String userId) {
        doLogin(userId);
    }

    /**
     * A valid token is stored with its expiry and then the sync-and-connect flow starts. An empty
     * token ends the flow without connecting; a request failure or an unparsable reply connects
     * with an empty token instead.
     */
    private static void updateLongLinkToken(final String userId) {
        final String traceId = CommonUtils.genTraceId();

        AsyncNetHelper.getLongLinkToken(SDK_VERSION, traceId, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "getLongLinkToken onResponse");
                try {
                    JSONObject json = new JSONObject(data);
                    String token = json.optString("token");
                    int expire = json.optInt("expire");
                    if (TextUtils.isEmpty(token)) {
                        return;
                    }

                    QChatKitAgent.setLongLinkToken(getAppContext(), userId, token, expire);
                    syncAndConnect(token, userId);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                Logger.i(TAG, "getLongLinkToken onFailure errno:" + errno + ", msg:" + errmsg);

                connectWithToken("");
            }
        });
    }

    static void syncAndConnect(final String linkToken, final String userId) {
        syncAllAndConnect(linkToken, userId);
    }

    /**
     * Reports every foreground change to the push service, and to LongLinkManager only while
     * logged in.
     */
    static ActivityLifecycleHelper.ForegroundChangedListener mForegroundChangedListener = new ActivityLifecycleHelper.ForegroundChangedListener() {
        private void sendForeMarkToService(boolean isForeround) {
            ALog.d(TAG, "--QChatKitAgent--sendForeMarkToService--isForeground-->"+isForeround);
            final Context context = getAppContext();
            if (context == null) {
                Logger.i(TAG, "sendForeMarkToService context is null");
                return;
            }
            QPushAgent.sendForeMarkToService(context, isForeround);
        }

        @Override
        public void onChanged(boolean isForeround) {
            Logger.i(TAG, "ForegroundChangedListener onChanged isForeground:" + isForeround);
            sendForeMarkToService(isForeround);
            if (QChatKitAgent.checkLogin()) {
                LongLinkManager.onForeground(isForeround);
            }
        }
    };

    static ConversationManager getConversationManager2() {
        return mConMgr;
    }

    static void notifyQuitGroup(String userId) {
        dispatchQuitGroupListener(userId);
    }

    /**
     * The group info sync marker is set as soon as the reply arrives, before parsing. The parsed
     * group is stored and asyncUpdateGroupInfo answers the callback; a parse failure becomes
     * -9002.
     */
    private static void doGetGroupInfo(final long groupId, final long version, final QChatCallback callback) {
        if(groupId <= 0) {
            CallbackUtils.onError(callback,-9901, "groupId is invalid");
            return;
        }
        Logger.i(TAG, "doGetGroupInfo from net");
        AsyncNetHelper.getGroupInfo(groupId, version, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                Logger.i(TAG, "getGroupInfo onResponse data:" + data);
                setSyncedGroupInfo(getAppContext(), groupId);
                try {
                    QHGroup group = parseQHGroup(new JSONObject(data));
                    if (getGroupManager() != null) {
                        getGroupManager().asyncUpdateGroupInfo(group, callback);
                    }
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    static QHGroupManager getGroupManager() {
        return mGrpMgr;
    }

    /**
     * No login check. A null callback ends handling, and a null reply is turned into error -1. The
     * reply is parsed with DialogUtils.parsePackageInfo, passing false.
     */
    public static void getRedBagStatus(int id ,String bag_id, final QChatCallback callback) {
        AsyncNetHelper.getRedBagStatus(id ,bag_id,  new NetActionListener() {
            @Override
            public void onResponse(String data) {
                new StringBuilder().append("--checkRedBag--res:").append(data);
                if(callback == null) {
                    return;
                }
                if(data != null){
                    //解析数据
                    DialogPackageInfoBean info = DialogUtils.parsePackageInfo(data,false);
                    callback.onSuccess(info);
                }else{
                    onFailure(null,-1,null,null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                new StringBuilder().append("--checkRedBag--errno:").append(errno).append(",msg:").append(errmsg);
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Same null handling as getRedBagStatus; the reply is parsed into a DialolgGrabBean with
     * EncryptBean.parseStringNoDecrypt.
     */
    public static void robRedBag(String bagId, int roomType, int redBagType, String text, final QChatCallback callback) {
        AsyncNetHelper.robRedBag(bagId, roomType, redBagType, text, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                new StringBuilder().append("--robRedBag--res:").append(data);
                if(callback == null) {
                    return;
                }
                if(data != null){
                    DialolgGrabBean bean = new EncryptBean<DialolgGrabBean>().parseStringNoDecrypt(data, DialolgGrabBean.class);
                    callback.onSuccess(bean);
                }else{
                    onFailure(null,-1,null,null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                new StringBuilder().append("--robRedBag--errno:").append(errno).append(",msg:").append(errmsg);
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }

    /**
     * Same handling and parser as getRedBagStatus, against the detail request.
     */
    public static void getRedBagDetail(int id ,String bag_id, final QChatCallback callback) {
        AsyncNetHelper.getRedBagDetail(id,bag_id, new NetActionListener() {
            @Override
            public void onResponse(String data) {
                new StringBuilder().append("--getRedBagDetail--res:").append(data);
                if(callback == null) {
                    return;
                }
                if(data != null){
                    DialogPackageInfoBean bean = DialogUtils.parsePackageInfo(data,false);
                    callback.onSuccess(bean);
                }else{
                    onFailure(null,-1,null,null);
                }
            }

            @Override
            public void onFailure(Throwable t, int errno, String errmsg, Object extra) {
                new StringBuilder().append("--checkRedBagTip--errno:").append(errno).append(",msg:").append(errmsg);
                CallbackUtils.onError(callback, errno, errmsg);
            }
        });
    }
}
