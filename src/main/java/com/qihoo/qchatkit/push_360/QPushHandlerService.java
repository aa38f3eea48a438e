/*
 * Handles push SDK callbacks and start intents, and turns pass-through push messages into local
 * notifications. A message from the "qihoo" source is added to a static cache.
 * showNoticeFromCacheList drains that cache once the chat cache has loaded: showNotice parses each
 * entry, checks the sender's group, counts messages per sender in MsgidNumMap, and posts to the
 * main thread, where showNoticeLast shows the notification. Alias binding to the user id is
 * started by bindAlias, confirmed by onSetAlias and reset by logout. onStart also reads an intent
 * type that can suppress notifications while in the foreground, cancel one notification, or retry
 * the cache.
 */
package com.qihoo.qchatkit.push_360;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.push.ALog;

import java.util.LinkedList;

import org.json.JSONObject;

public class QPushHandlerService extends PushIntentService {

    private static final String TAG = "push360";

    private Handler mMainThreadHandler;

    /**
     * Intent extra read by onStart; its value selects one of the three IntentType_ constants
     * below, and any other value, including a missing extra (-1), is ignored.
     */
    private static final String IntentTypeKey = "IntentType_097" ;

    /**
     * intent 中的 IntentType，可取此值判断意图
     */
    public static final String IntentType = IntentTypeKey;
    public static final int IntentType_ForeMark = 1;
    public static final int IntentType_CancelMark = 2;
    public static final int IntentType_ShowNoticeMark = 3;

    private static final String ForeMarkKey = "wjw_QChatKIT" ;

    /**
     * foreMark fore process mark
     */
    public static final String ForeTag = ForeMarkKey;
    /**
     * While true, incoming pass-through messages are dropped before caching and show-notice
     * intents do nothing; a foreground intent with mark 1 sets it and mark 0 clears it.
     */
    private static boolean ForeMark =false;

    private static final String NotifyIdKey = "NotifyId_097" ;
    public static final String NotifyId = NotifyIdKey;

    /**
     * Raw message JSON strings shared by all instances and guarded by synchronizing on the list
     * itself; after a drain, only entries whose sender was not in a group remain.
     */
    private static final LinkedList<String> mPushMsgCacheList = new LinkedList<String>();

    /**
     * Maps a notification id (the sender id, or a random id) to how many messages were shown for
     * it. Example: a third message from send_id 42 stores 3 and its text gets the prefix "[3条]".
     */
    private static final SparseArray MsgidNumMap =  new SparseArray();

    /**
     * Results of showNotice; only NOT_IN_GROUP makes showNoticeFromCacheList keep the message for
     * a later pass.
     */
    private final int SHOW_NOTICE_RESULT_CODE_OK =1;
    private final int SHOW_NOTICE_RESULT_CODE_EXCEPTION=-1;
    private final int SHOW_NOTICE_RESULT_CODE_INVALID_INPUT=-2;
    private final int SHOW_NOTICE_RESULT_CODE_NOT_IN_GROUP=-3;

    private static final int CONNECT_STATUS_DEFAULT = 0;
    private static final int CONNECT_STATUS_CONNECTED = 1;
    private static final int CONNECT_STATUS_DISCONNECTED = 2;
    private static int mConnectStatus = CONNECT_STATUS_DEFAULT;

    /**
     * mBindingAlias is the alias requested but not yet confirmed; mBoundAlias is set only when
     * onSetAlias confirms that same value, and any failed check clears both so the next bindAlias
     * sends setAlias again.
     */
    private static String mBindingAlias;
    private static String mBoundAlias;

    /**
     * Synchronized on the class. It needs an app context and a positive user id, and uses the
     * decimal user id as the alias (user 1001 gives "1001"). It skips the request when that alias
     * is already confirmed, and it swallows exceptions from setAlias.
     */
    private static synchronized void bindAlias() {
        Context appContext = QChatKitAgent.getAppContext();
        long userId = QChatKitAgent.getUserId();
        if (appContext != null && userId > 0) {
            String currentAlias = String.valueOf(userId);
            if (currentAlias.equals(mBoundAlias)) {
                Logger.i(TAG, "QPushHandlerService bindAlias , had bound alias:" + userId);
                return;
            }
            mBindingAlias = currentAlias;
            Logger.i(TAG, "QPushHandlerService bindAlias to bind userId:" + userId);
            try {
                // 与云推送绑定userId
                PushClientAgent.getInstance().setAlias(appContext, mBindingAlias);
            } catch (Throwable ignore) {
            }
        } else {
            Logger.i(TAG, "QPushHandlerService bindAlias context is null or userId is invalid");
        }
    }


    @Override
    public void onToken(PushMessageModel message) {
    }

    @Override
    public void onConnected() {
        mConnectStatus = CONNECT_STATUS_CONNECTED;
        Logger.i(TAG, "QPushHandlerService pushListener onConnected, mConnectStatus:" + mConnectStatus);
        // Each connection retries binding; this is cheap when the alias is already bound because
        // bindAlias returns early.
        bindAlias();
    }

    @Override
    public void onDisconnected() {
        mConnectStatus = CONNECT_STATUS_DISCONNECTED;
        Logger.i(TAG, "QPushHandlerService pushListener onDisconnected, mConnectStatus:" + mConnectStatus);
    }

    @Override
    public void onReceivePassThroughMessage(PushMessageModel message) {
        if(null == message){
            Logger.i(TAG, "QPushHandlerServic onReceivePassThroughMessage message is null");
            return;
        }

        Logger.i(TAG, "QPushHandlerServic onReceivePassThroughMessage : "+message.content);

        // In the foreground the message is neither cached nor shown, so it will not appear later
        // either.
        if(ForeMark)
            return;

        String userName = AppCommonHelper.getAppLogonUserId();
        // If the app has a logged-on user but the kit has no user id yet, this logs the kit in
        // with that user before the message is handled.
        if(!TextUtils.isEmpty(userName)&&QChatKitAgent.getUserId()<=0){
            QChatKitAgent.login(userName);
        }

        // Only "qihoo" messages are queued, but messages from any source still trigger a pass over
        // what is already cached.
        if("qihoo".equals(message.messageSource) && null != mPushMsgCacheList){
            synchronized (mPushMsgCacheList){
                mPushMsgCacheList.add(message.content);
            }
        }

        showNoticeFromCacheList();
    }

    @Override
    @Deprecated
    public void onNotificationMessageArrived(PushMessageModel message) {}

    @Override
    public void onNotificationMessageClicked(PushMessageModel message)  {}

    @Override
    public void onSetAlias(PushMessageModel message) {
        Logger.i(TAG, "QPushHandlerServic onSetAlias");
        if (null == message) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias message is null");
            initAliasStatus();
            return;
        }
        Logger.i(TAG, "QPushHandlerServic onSetAlias message, setAlsR:"
                + message.aliasSuccess + ", alsV:" + message.alias + ", cAls:" + mBindingAlias);
        // The alias counts as bound only if the callback reports success, carries a non-empty
        // alias and matches the pending mBindingAlias; each earlier return resets both fields.
        if (!message.aliasSuccess) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias failed");
            initAliasStatus();
            return;
        }
        if (TextUtils.isEmpty(message.alias)) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias alias is empty, maybe unset");
            initAliasStatus();
            return;
        }
        if (mBindingAlias == null) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias mBindingAlias is null");
            initAliasStatus();
            return;
        }
        if (!mBindingAlias.equals(message.alias)) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias alias not same:"
                    + mBindingAlias + "," + message.alias);
            initAliasStatus();
            return;
        }
        mBoundAlias = message.alias;
    }

    private static void initAliasStatus() {
        mBindingAlias = null;
        mBoundAlias = null;
    }

    /**
     * The remote unset happens only with a non-null context, but local alias state is always
     * cleared, so a later bindAlias binds again.
     */
    public static synchronized void logout(Context context) {
        Logger.i(TAG, "QPushHandlerService logout , mBindingAlias:" + mBindingAlias
                + ", mBoundAlias:" + mBoundAlias);
        if (context != null) {
            PushClientAgent.getInstance().unsetAlias(context);
        }
        initAliasStatus();
    }

    private void showNoticeFromCacheList() {


        // Until the chat cache has loaded, messages stay queued; a later message or a show-notice
        // intent drains them.
        if(!QChatKitAgent.isLoadCachCompleted()) {
            Logger.i(TAG, "showNoticeFromCacheList cache load not completed");
            return;
        }

        if(null == mPushMsgCacheList)
            return;
        synchronized (mPushMsgCacheList){

            // showNotice is tried for every cached message. Shown, invalid and failed entries are
            // discarded, while not-in-group entries are gathered and restored after clear(), which
            // avoids changing the list during the for-each loop.
            LinkedList<String> changeList = null;
            for(String content : mPushMsgCacheList){
                if(SHOW_NOTICE_RESULT_CODE_NOT_IN_GROUP == showNotice(content)){
                    if(null == changeList) {
                        changeList = new LinkedList<String>();
                    }
                    changeList.add(content);
                }
            }

            mPushMsgCacheList.clear();
            if(null == changeList)
                return;

            mPushMsgCacheList.addAll(changeList);
        }
    }

    private void showNoticeDo(final int id ,final int msgIdNum,final String msgId,final String msgTitle,final String msgContent,final String  activityJumpCode, final String rightPic){


        // Created lazily for this instance on the main looper, so the notification is always shown
        // on the main thread whatever thread delivered the message.
        if(null == mMainThreadHandler)
            mMainThreadHandler = new Handler(Looper.getMainLooper());
        final QPushHandlerService qPushHandlerService = this;
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                postShowNotice(qPushHandlerService, id, msgIdNum, msgId, msgTitle, msgContent, activityJumpCode, rightPic);
            }
        });

    }

    private int showNotice(String msg){

        if(TextUtils.isEmpty(msg))
            return SHOW_NOTICE_RESULT_CODE_INVALID_INPUT;

        try {
            // The expected shape is an outer object whose "transmission" object has a "content"
            // string, which holds a second JSON object with send_id, msg_title, msg_content,
            // activity_jump_code and image; a missing level throws and gives EXCEPTION.
            JSONObject qcJo = new JSONObject(msg);
            JSONObject transmission = qcJo.getJSONObject("transmission");
            String content = transmission.getString("content");
            JSONObject contentJo = new JSONObject(content);

            String sendIdStr =contentJo.optString("send_id");
            int sendId = CommonUtils.str2int(sendIdStr);
            if(!checkIsInGroup(sendId)){
                Logger.i(TAG, "showNotice not in group :"+sendId);
                return SHOW_NOTICE_RESULT_CODE_NOT_IN_GROUP;
            }

            int id = sendId;
            // A non-positive sender id is replaced by a random id below 100000, and the count map
            // then tracks that id.
            if(id <= 0)
                id = (int)(Math.random()*100000);

            Integer sendNum;
            synchronized (MsgidNumMap) {
                // The first message for an id stores 1 and each further one adds 1; the lock keeps
                // the read and the write together.
                sendNum = (Integer) MsgidNumMap.get(id);
                if(null == sendNum) {
                    sendNum = 1;
                }else {
                    sendNum = sendNum +1;
                }

                MsgidNumMap.put(id,sendNum);
            }

            String title = contentJo.optString("msg_title");
            String text = contentJo.optString("msg_content");
            String activityJumpCode = contentJo.optString("activity_jump_code");
            String image = contentJo.optString("image");
            showNoticeDo(id , sendNum, sendIdStr ,title,text,activityJumpCode, image);

            return SHOW_NOTICE_RESULT_CODE_OK;

        } catch (Throwable ignored) {
        }

        return SHOW_NOTICE_RESULT_CODE_EXCEPTION;
    }

    /**
     * Static bridge called from the posted Runnable on the main thread.
     */
    static void postShowNotice(QPushHandlerService qPushHandlerService, int id, int sendNum, String sendIdStr,final String title,String text,String activityJumpCode, String image) {
        qPushHandlerService.showNoticeLast(id, sendNum, sendIdStr, title, text,activityJumpCode, image);
    }

    private void showNoticeLast(int id ,int sendNum, String sendIdStr,final String title,String text,String activityJumpCode, String image){
        // Nothing is shown without a positive id, a non-empty title and a non-empty text. Example:
        // sendNum 3 with text "hi" gives "[3条]hi".
        if(id <= 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(text))
            return;
        if(sendNum > 1)
            text = "["+sendNum+"条]"+text;
        AppCommonHelper.showNotification(id, title, text, image);
    }

    private boolean checkIsInGroup(long sendId) {
        return QChatKitAgent.isInGroup(sendId);
    }

    /**
     * onStart 此处可获取 intent 发送来的信息，处理内容
     */
    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        ALog.d(TAG,"--QPushHandlerService--"+"onStart--startId-->"+startId);
        // Binding is retried on every start, even when the intent is null.
        bindAlias();
        if (null == intent)
        {
            return;
        }

        int type = intent.getIntExtra(IntentTypeKey, -1);
        ALog.d(TAG,"--QPushHandlerService--"+"onStart--type-->"+type);

        if (type==IntentType_ForeMark)
        {
            handleIntentTypeForemark(intent);
        }
        else if(type==IntentType_CancelMark)
        {
            handleIntentTypeCancelMark(intent);
        }
        else if(type==IntentType_ShowNoticeMark)
        {
            handleIntentTypeShowNoticeMark(intent);
        }

    }

    private void handleIntentTypeShowNoticeMark(Intent intent) {

        if(ForeMark)
            return;
        showNoticeFromCacheList();
    }

    private void handleIntentTypeForemark(Intent intent) {
        int mark = intent.getIntExtra(ForeMarkKey,-1);
        ALog.d(TAG,"--QPushHandlerService--"+"IntentType_ForeMark--mark-->"+mark);
        // Mark 0 leaves foreground mode; mark 1 enters it and discards pending messages and
        // notifications; any other value, including a missing extra (-1), changes nothing.
        if (mark==0)
            ForeMark=false;
        else if(mark==1) {
            ForeMark=true;
            clearNotify();
        }
    }

    private boolean clearNotification(int notificationId) {
        // Rejects negative ids such as the -1 default for a missing extra; a failed cancel is
        // logged and returns false.
        if(notificationId<0)
            return false;

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            return true;
        } catch (Throwable throwable) {
            ALog.d(TAG,"--QPushHandlerService--"+"clearNotification--Throwable-->"+throwable);
        }

        return  false;
    }

    private void handleIntentTypeCancelMark(Intent intent) {

        int notificationId = intent.getIntExtra(NotifyIdKey, -1);
        ALog.d(TAG,"--QPushHandlerService--"+"IntentType_CancelMark--notificationId-->"+notificationId);

        // The count is removed only after a successful cancel, so the sender's next message starts
        // again at 1.
        if(clearNotification(notificationId))
        {
            if(MsgidNumMap!=null)
            {
                synchronized (MsgidNumMap) {
                    MsgidNumMap.remove(notificationId);
                }
            }
        }
    }

    private void clearNotify() {
        ALog.d(TAG,"--QPushHandlerService--"+"clearNotify-->");
        if(null != mPushMsgCacheList) {
            synchronized (mPushMsgCacheList) {
                mPushMsgCacheList.clear();
            }
        }
        if(MsgidNumMap==null)
            return;
        synchronized (MsgidNumMap) {
            // The size is read once under the lock; every recorded id is cancelled before the map
            // is emptied.
            int size = MsgidNumMap.size();
            if(size==0)
                return;
            for(int i =0;i<size;i++)
            {
                clearNotification(MsgidNumMap.keyAt(i));
            }
            MsgidNumMap.clear();
        }
    }
}
