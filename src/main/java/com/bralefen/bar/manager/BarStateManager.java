/*
 * Holds the signed-in user's bar state as a single instance. That state is the UserConfig loaded
 * through BarNetManager.getUserConfig, a wine level derived from it, three threshold flags and two
 * UI flags. refreshState loads the config or clears it on failure. setWineRate and refreshOnUi
 * recompute the wine level and the threshold flags and notify the one registered
 * OnBarStateListener. Most getters return a default while no config is loaded, and most setters do
 * nothing then, so refreshState must succeed before they carry real values. reset stops push and
 * drops the config, flagShown and the listener, but it leaves wineLevel, extraFlag and the three
 * threshold flags as they were.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.bralefen.bar.BarConstant;
import com.bralefen.bar.bean.UserConfig;
import com.bralefen.bar.bean.VoiceTopicBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.ChatRoomPushReceiver;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class BarStateManager {


    public static interface OnBarStateListener {

        void onLevelStateChanged(int type/*1，低于阈值，2，达到阈值*/);

        /**
         * updateWineLevel calls this on every recompute, even when type reports no change.
         */
        void onWineLevelChanged(int type, int newWineLevel);

        /**
         * Only setUncheckNum fires this, and only while updating is false.
         */
        void onUncheckNumChanged(int num);

        /**
         * Only setCardNum fires this, and only when a config is loaded and the number actually
         * changes.
         */
        void onCardNumChanged(int num);


    }

    /**
     * These are refreshState's callbacks. When the request succeeds but the body is null, neither
     * method is called.
     */
    public static interface OnStateListener {

        void onStateLoaded(UserConfig userConfig);

        void onStateError();
    }

    /**
     * This stays null until refreshState succeeds, and becomes null again after a failed refresh
     * or after reset.
     */
    private UserConfig config;

    /**
     * Only one listener is held, and setBarStateListener replaces whatever was there before.
     */
    private OnBarStateListener stateListener;

    /**
     * volatile pairs with the second null check inside getInstance's lock, so at most one instance
     * is created.
     */
    private static volatile BarStateManager instance;

    //为true时不通知未查看数量的变化
    public AtomicBoolean updating = new AtomicBoolean(false);
    /** While true, the lobby asks for no secret question and drops one that arrives (BarSecretCreateView). */
    public AtomicBoolean secretBlocked = new AtomicBoolean(false);

    private boolean flagShown = false;
    public int wineLevel = 0;//默认为0

    private boolean extraFlag = false;
    /**
     * All three threshold flags start false. Because of that, a first check that finds the rate
     * already at or above a limit sends no notification.
     */
    private boolean lowLevel0Flag = false;//是否低于阈值
    private boolean lowLevel1Flag = false;//是否低于阈值
    private boolean lowLevel2Flag = false;//是否低于阈值

    /**
     * One receiver serves the whole lifetime of the instance; receivePush, restartPush and reset
     * all act on it.
     */
    private ChatRoomPushReceiver pushReceiver;


    private BarStateManager() {
        pushReceiver = new ChatRoomPushReceiver();
    }

    public static BarStateManager getInstance() {
        if (instance == null) {
            synchronized (BarStateManager.class) {
                if (instance == null) {
                    instance = new BarStateManager();
                }
            }
        }
        return instance;
    }

    public void receivePush(String message) {
        pushReceiver.start(message);
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Stopping push comes first, so no pushed message reaches the state that is being cleared.
        pushReceiver.stop();
        config = null;
        flagShown = false;
        stateListener = null;
    }

    /**
     * The receiver is stopped before it is started again with invitedid, so only one session runs
     * at a time.
     */
    public void restartPush(String invitedid) {
        pushReceiver.stop();
        pushReceiver.start(invitedid);
    }

    public boolean canShowCamera() {
        if (config != null) {
            return config.isShowCamera();
        }
        return false;
    }

    /**
     * open_video stores 1 or 0. The call does nothing while no config is loaded.
     */
    public void setOpenVideo(boolean openVideo) {
        if (config != null) {
            config.open_video = openVideo ? 1 : 0;
        }
    }

    /**
     * 获取未查看的数量
     */

    public int getUncheckNum() {
        if (config != null) {
            return config.uncheck_num;
        }
        return 0;
    }

    public synchronized void setUncheckNum(int uncheckNum) {

        // The listener is notified before the value is stored, and it is notified even when no
        // config is loaded. In that case getUncheckNum still returns 0 afterwards.
        if (stateListener != null) {
            if (!updating.get()) {
                stateListener.onUncheckNumChanged(uncheckNum);
            }
        }
        if (config != null) {
            config.uncheck_num = uncheckNum;
        }
    }

    public void refreshState(final OnStateListener listener) {
        BarNetManager.getUserConfig(new ModelRequestListener<UserConfig>() {

            @Override
            public void onAsyncResponse(UserConfig response) {
                handleAsync(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, UserConfig response) {
                handleFailure(error, errno, msg, response);
            }

            @Override
            public void onResponse(UserConfig response) {
                handleResponse(response);
            }

            // The config is stored first, because updateWineLevel and updateHeart read it. The
            // listener is told last, so it sees the recomputed level.
            public void handleResponse(UserConfig response) {
                if (response != null) {
                    BarStateManager.this.config = response;
                    updateWineLevel(config.wine_rate);
                    updateHeart(config.heart_num);
                    if (listener != null) {
                        listener.onStateLoaded(config);
                    }
                }
            }

            public void handleFailure(HttpError error, int errno, String msg, UserConfig response) {
                // A failure clears any earlier config, so getters fall back to defaults until a
                // later refresh succeeds.
                BarStateManager.this.config = null;
                ToastUtils.showToast(AppEnvLite.getContext(), msg);
                if (listener != null) {
                    listener.onStateError();
                }
            }

            public void handleAsync(UserConfig response) {

            }


        });
    }


    /**
     * For example, with wineLevel at 2 and getStageIndex giving 3, type becomes 1 and the listener
     * gets (1, 3). If the index stays at 2, it gets (0, 2).
     */
    private void updateWineLevel(int wineRate) {
        int newWineLevel = BarResManager.getInstance().getStageIndex(wineRate);
        int type = 0;//0 不变，1上升，2下降
        if (newWineLevel > wineLevel) {
            type = 1;
        }
        if (newWineLevel < wineLevel) {
            type = 2;
        }
        wineLevel = newWineLevel;
        if (stateListener != null) {
            stateListener.onWineLevelChanged(type, newWineLevel);
        }
        LivingLog.log("barlive", "wineLevel = " + wineLevel + " - " + wineRate + " - up=" + type);
    }

    private void updateHeart(int heartStarNum) {
        BarHeartManager.saveTodayHeart(heartStarNum);
    }

    public String getSuid() {
        if (config != null) {
            return config.suid;
        }

        return "";

    }

    public String getUid() {
        if (config != null) {
            return config.uid;
        }

        return "";

    }

    /** Whether the loaded state is the signed-in user's own (false while none is loaded). */
    public boolean isSelf() {
        return config != null && TextUtils.equals(config.uid, UserUtilsLite.getUserId());
    }

    public void setVirtual(String virtual) {
        if (config != null && !TextUtils.isEmpty(virtual)) {
            config.virtual = virtual;
        }
    }

    public String getVirtual() {
        if (config != null) {
            if (!TextUtils.isEmpty(config.virtual)) {
                return config.virtual;
            }
        }
        // When nothing is loaded, or the stored value is empty, this fixed value is returned
        // instead.
        return "100001";
    }


    public String getGender() {
        if (config != null) {
            if (!TextUtils.isEmpty(config.gender)) {
                return config.gender;
            }
        }
        // "M" is returned when no gender is loaded.
        return "M";
    }

    /**
     * 在UI线程刷新等级状态
     */
    public void refreshOnUi() {
        // The null check runs when the task reaches the UI thread, not when it is submitted, so a
        // reset in between skips the work.
        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
            @Override
            public void onComplete(Object o) {
                if (config != null) {
                    updateWineLevel(config.wine_rate);
                    updateLowLevel0();
                    updateLowLevel1();
                    updateLowLevel2();
                }
            }
        });
    }

    /**
     * This does the same recompute as refreshOnUi, but on the caller's thread, and it does nothing
     * without a config.
     */
    public void setWineRate(int wineRate) {
        if (config != null) {
            config.wine_rate = wineRate;
            updateWineLevel(wineRate);
            updateLowLevel0();
            updateLowLevel1();
            updateLowLevel2();
        }
    }

    public int getWineRate() {
        if (config != null) {
            return config.wine_rate;
        }
        return 0;
    }

    public boolean isWineEnough() {
        // This compares the rate with BarConstant.MAX_LEVEL. For example, a rate equal to
        // MAX_LEVEL counts as enough, and a missing config counts as rate 0.
        return getInstance().getWineRateOrZero() >= BarConstant.MAX_LEVEL;
    }

    public int getWineRateOrZero() {
        if (config != null) {
            return config.wine_rate;
        }
        return 0;
    }

    public boolean updateLowLevel0() {
        // For example, with a limit of 30 and a rate of 20 the result is true; if the flag was
        // false, the listener gets 1. When the rate later reaches 30 it gets 2. The return value
        // is the current result whether or not it changed.
        boolean lowLevel = BarResManager.getInstance().getUnlockLimit(0) > getInstance().getWineRateOrZero();
        if (lowLevel != lowLevel0Flag) {
            lowLevel0Flag = lowLevel;
            if (stateListener != null) {
                stateListener.onLevelStateChanged(lowLevel0Flag ? 1 : 2);
            }
        }
        return lowLevel;
    }

    public boolean updateLowLevel1() {
        boolean lowLevel = BarResManager.getInstance().getUnlockLimit(1) > getInstance().getWineRateOrZero();
        if (lowLevel != lowLevel1Flag) {
            lowLevel1Flag = lowLevel;
            if (stateListener != null) {
                stateListener.onLevelStateChanged(lowLevel1Flag ? 1 : 2);
            }
        }
        return lowLevel;
    }

    public boolean updateLowLevel2() {
        boolean lowLevel = BarResManager.getInstance().getUnlockLimit(2) > getInstance().getWineRateOrZero();
        if (lowLevel != lowLevel2Flag) {
            lowLevel2Flag = lowLevel;
            if (stateListener != null) {
                stateListener.onLevelStateChanged(lowLevel2Flag ? 1 : 2);
            }
        }
        return lowLevel;
    }

    public int getWineLevel() {
        return wineLevel;
    }


    public void setFlagShown(boolean flagShown) {
        this.flagShown = flagShown;
    }

    public boolean isFlagShown() {
        return flagShown;
    }


    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    /**
     * This returns the held object itself, so a caller that edits it changes this state directly.
     */
    public UserConfig getUserConfig() {
        if (config != null) {
            return config;
        }
        return null;
    }

    public int getVoiceStatus() {
        if (config != null) {
            return config.voice_status;
        }

        return 0;

    }

    public void setVoice(String topicId, String voicePath, String voiceMd5, long voiceDuration) {
        if (config != null) {
            // voice_status is set to 1 and the duration is cut from milliseconds to whole seconds,
            // so 4500 becomes 4. A missing voice_topic is created before its id is set.
            config.voice_status = 1;
            config.voice = voicePath;
            config.voice_md5 = voiceMd5;
            config.voice_duration = voiceDuration / 1000;
            if (config.voice_topic == null) {
                config.voice_topic = new VoiceTopicBean();
            }
            config.voice_topic.id = topicId;
        }
    }

    /** Whether the lobby skips asking for a secret question now. */
    public boolean shouldSkipSecret() {
        return secretBlocked.get();
    }

    public int getCardNum() {
        if (config != null) {
            return config.card_num;
        }
        return 0;
    }

    /**
     * This reads no state. For example, 120 gives "今日剩余99+次", and 5 gives "今日剩余5次".
     */
    public String formatRemaining(int remaining) {
        StringBuffer format = new StringBuffer();
        format.append("今日剩余");
        if (remaining > 99) {
            format.append("99+");
        } else {
            format.append(remaining);
        }
        format.append("次");
        return format.toString();

    }

    public void setCardNum(int cardNum) {
        if (config != null) {
            // An unchanged value returns early, so the listener hears only real changes. Nothing
            // happens at all while no config is loaded.
            if (config.card_num == cardNum) {
                return;
            }
            config.card_num = cardNum;
            if (stateListener != null) {
                stateListener.onCardNumChanged(cardNum);
            }
        }
    }


    public void setBarStateListener(OnBarStateListener stateListener) {
        this.stateListener = stateListener;
    }

}
