/*
 * Keeps a set of open dialog case ids for a watch room and posts a FinishFirstCharge event once
 * the set has stayed empty for a second. addCase and removeCase change the set under the instance
 * lock. Each removal that actually drops an id sends message 121, delayed by 1000 ms, to a handler
 * built on the main looper. handleMessage then posts the event only if the set is still empty and
 * setEnabled(true) is in effect.
 */
package com.bralefen.base.watchroom;

import android.os.Looper;
import android.os.Message;

import com.bralefen.base.WeakHandler;
import com.bralefen.manager.EventBusManager;

import java.util.HashSet;
import java.util.Set;

public class WatchRoomDialogWatcher implements WeakHandler.IHandler {
    private volatile boolean enabled=false;
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private volatile Set<Integer> dialogCases=new HashSet<>();
    private  static WatchRoomDialogWatcher instance;

    public static WatchRoomDialogWatcher getInstance(){
        if(instance==null){
            synchronized (WatchRoomDialogWatcher.class){
                if(instance==null){
                    instance=new WatchRoomDialogWatcher();
                }
            }
        }
        return instance;
    }

    public synchronized void addCase(int dialog){
        if(!dialogCases.contains(dialog)){
            boolean ret=dialogCases.add(dialog);
            new StringBuilder().append("addWatchRoomDialogCase--result:").append(ret).append(",--").append(dialog);
        }
    }
    public synchronized boolean isEmpty(){
        return dialogCases.isEmpty();
    }

    public synchronized void removeCase(int id){
        boolean ret=dialogCases.remove(id);
        new StringBuilder().append("removeWatchRoomDialogCase--result:").append(ret).append(",--").append(id);
        if(ret){
            // 延迟检查弹窗是否已全部关闭
            Message msg=Message.obtain();
            msg.what= 121;
            // The delay gives a dialog opened right after another closes time to refill the set,
            // so the later check finds it non-empty and posts nothing.
            handler.sendMessageDelayed(msg,1000);
        }
    }

    public void setEnabled(boolean enable){
        enabled=enable;
    }

    @Override
    public void handleMessage(Message msg) {
        if(121==msg.what
                &&isEmpty()
                &&enabled)
            EventBusManager.getInstance().getBus().post(new FinishFirstCharge());
    }
}
