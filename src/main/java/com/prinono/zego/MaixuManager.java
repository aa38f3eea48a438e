/*
 * Refreshes a room's audience list on a dedicated HandlerThread. scheduleGetAudiences replaces any
 * pending message with one delayed message. When it fires, the handler requests the audiences and,
 * while allowGet stays true, schedules the next fetch in five minutes. stopGet blocks that
 * rescheduling. destroy removes the pending message and quits the thread.
 */
package com.prinono.zego;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.user.UserHttpManager;

public class MaixuManager {

    private final int MSGID_GET_AUDIENCES = 0x1001;
    //默认5分钟刷新一次麦序
    private final int DEFAULT_PERIOD = 5 * 60 * 1000;
    private static MaixuManager sInstance;

    /**
     * Locks on every call. The constructor is public, so other instances, each with its own
     * thread, can also exist.
     */
    public static MaixuManager getInstance() {
        synchronized (MaixuManager.class) {
            if (null == sInstance) {
                sInstance = new MaixuManager();
            }
        }
        return sInstance;
    }

    private volatile String mRoomId;

    /**
     * Starts a thread named maixuwork that keeps running until destroy quits it.
     */
    public MaixuManager() {
        handlerThread = new HandlerThread("maixuwork");
        handlerThread.start();
        maixuHandler = new MaixuWorkHandler(handlerThread.getLooper());
    }

    private volatile boolean allowGet = true;

    private HandlerThread handlerThread;
    private MaixuWorkHandler maixuHandler;


    private class MaixuWorkHandler extends Handler {
        public MaixuWorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            //时间到了
            if (msg.what == MSGID_GET_AUDIENCES) {
                boolean forceget = false;
                // A non-Boolean obj counts as false. Automatic reschedules go through the
                // two-argument overload, so only the first fetch can be forced.
                if (msg.obj instanceof Boolean) {
                    forceget = (Boolean) msg.obj;
                }
                UserHttpManager.getInstance().requestAudiences(mRoomId, forceget, null);
                //主动拉取后 重新启动定时器
                //这里要先判断是否还在允许发起请求的状态
                synchronized (MaixuManager.this) {
                    if (allowGet && !maixuHandler.hasMessages(MSGID_GET_AUDIENCES)) {
                        scheduleGetAudiences(mRoomId, DEFAULT_PERIOD);
                    }
                }
            }
        }
    }


    /**
     * Does not reset allowGet or sInstance. getInstance keeps returning this instance with its
     * thread quit.
     */
    public void destroy() {
        if (maixuHandler != null) {
            maixuHandler.removeMessages(MSGID_GET_AUDIENCES);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /***
     * 安排拉去麦序
     */
    public synchronized void scheduleGetAudiences(String roomid, long delay, boolean force) {
        if (TextUtils.isEmpty(roomid)) return;
        allowGet = true;
        mRoomId = roomid;
        //移除已有的定时消息
        maixuHandler.removeMessages(MSGID_GET_AUDIENCES);
        Message msg = maixuHandler.obtainMessage(MSGID_GET_AUDIENCES);
        msg.obj = force;
        maixuHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Clears allowGet and the pending message, so no further fetch runs until scheduleGetAudiences
     * is called again.
     */
    public synchronized void stopGet() {
        allowGet = false;
        maixuHandler.removeMessages(MSGID_GET_AUDIENCES);
    }

    public synchronized void scheduleGetAudiences(String roomId, long delay) {
        scheduleGetAudiences(roomId, delay, false);
    }
}
