/*
 * Process-wide countdown of a guard's remaining time in milliseconds. start computes the remaining
 * time from a ChatGift and starts a timer that subtracts 1000 every second on the timer thread.
 * Each tick then posts the current callback to the main thread, where any exception it throws is
 * swallowed. The timer is created only once, so a later start only resets the value; reset cancels
 * the timer and drops the singleton.
 */
package com.bralefen.guard;

import android.os.Handler;
import android.os.Looper;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;

import java.util.Timer;
import java.util.TimerTask;

/**
 *         守护频剩余时间控制
 */
public class GuardLeftTimeHelper {

    
    /**
     * Volatile because the timer thread writes it while other threads read it; the -= in tick is
     * still a separate read and write.
     */
    private volatile long remainingMillis;
    private Timer timer;
    private volatile Runnable callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static volatile GuardLeftTimeHelper instance=null;
    /**
     * 获取唯一实例
     * @return 唯一实例
     */
    public static GuardLeftTimeHelper getInstance() {
        // Double-checked locking; the volatile instance field keeps a half-built object from being
        // seen.
        if(instance==null){
            synchronized (GuardLeftTimeHelper.class){
                if(instance==null){
                    instance=new GuardLeftTimeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 判断守护是否已过期
     * @return 是否已过期
     */
    public boolean isExpired() {
        return remainingMillis <= 0;
    }

    /**
     * 重置
     */
    void reset() {
        // After reset the next getInstance builds a new helper, so callers holding the old one
        // keep its stale state.
        instance = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        callback = null;
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        if (timer == null) {
            timer = ShadowTimer.newTimer("\u200bcom.bralefen.guard.GuardLeftTimeHelper");
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    tick();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback == null) {
                                    return;
                                }
                                callback.run();
                            } catch (Exception e) {

                            }
                        }
                    });

                }
            };
            // Zero delay makes the first tick immediate: start with 5000 reads 4000 right after
            // the first run.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * 每秒扣减剩余时间
     */
    public void tick() {
        remainingMillis -= 1000;
    }

    /**
     * 获取剩余时间
     * @return 剩余时间
     */
    //守护的剩余过期时间(毫秒)
    public long getRemainingMillis() {
        return remainingMillis;
    }

    /**
     * 计算守护的剩余剩余时间
     * @return 剩余时间
     */
    public static long calcRemainingMillis(ChatGift gift) {
        if (gift == null) {
            return 0;
        }
        //其中过期时间是秒为单位，系数为1000
        GiftBean giftBean = gift.mGiftBean;
        // Life left in seconds times 1000, less the local time elapsed since localAddTime, e.g.
        // (3600 − 600) × 1000 − 20000 = 2980000. A negative result counts as expired.
        long lifeTime=(giftBean.property.property_android.new_guard_life
                - (gift.time - giftBean.addGuardTime)) * 1000L;
        long timeSpent=System.currentTimeMillis() - gift.mGiftBean.localAddTime;
        return lifeTime
                - timeSpent;
    }

    /**
     * 开启守护
     * @param gift ChatGift
     */
    public void start(ChatGift gift) {
        long  f_time = calcRemainingMillis(gift);
        remainingMillis = f_time;
        startTimer();
    }

    /**
     * 设置回调
     * @param runnable Runnable
     */
    public void setCallback(Runnable runnable) {
        // A null runnable is ignored, so the previous callback stays in place.
        if (runnable == null) {
            return;
        }
        callback = runnable;
    }

    /**
     * 清除回调
     * @param runnable Runnable
     */
    public void clearCallback(Runnable runnable) {
        // Clears whatever callback is set; the argument is not compared.
        callback = null;
    }

}
