/*
 * Keeps local copies of the user's remaining daily hearts and star balance, checks and deducts
 * them before each gift, and sends the heart or star requests. A caller sets the receiver and gift
 * type with setTarget, asks canSend to check and deduct one unit, then calls send or sendDelayed,
 * which sends the request and gives sendListener a BarGiftMessage without waiting for the reply.
 * If a request fails, its callback adds the amount back, tells the panel listener and shows a
 * toast. The wallet and heart managers call back into this object to replace the local counts with
 * fresh values. onShow, onHide, refreshBalance and release manage those refreshes and the wallet
 * listener registration.
 */
package com.bralefen.bar.widget.gift;

import android.text.TextUtils;

import com.bralefen.bar.R;
import com.bralefen.bar.bean.heartstar.BarSendHeartResult;
import com.bralefen.bar.bean.heartstar.BarSendStarResult;
import com.bralefen.bar.manager.BarHeartManager;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.message.BarGiftMessage;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.bean.WalletBean;

public class BarGiftSender implements BarHeartManager.GetHeartCountListener,
        MyWalletCache.GetMyWalletListener {

    private static final String TAG = "BarGiftSender";

    /**
     * Preference flag for the pending first-star prompt; it reads as true until clearFirstStar
     * writes false.
     */
    private static final String PREF_KEY_FIRST_STAR = "bar_star_first";

    /**
     * Values written to repeat_type in outgoing gift messages.
     */
    private static final int TYPE_HEART = 1;
    private static final int TYPE_STAR = 2;

    /**
     * Local counters: canSend lowers them before a request is made, and failure callbacks or
     * manager refreshes change them again.
     */
    private boolean firstStar;
    private int giftPrice;
    private int todayHeart;
    private long balance;

    private String receiverId;
    private boolean isHeart;
    /**
     * Regenerated on every setTarget; failure callbacks compare their own copy against it to tell
     * whether the failed request belongs to the current target.
     */
    private String repeatId;
    private String inviteId;

    private BarGiftSendListener sendListener;
    private BarGiftPannel.BarGiftPannelListener pannelListener;
    private BarHeartStarListener heartStarListener;

    public interface BarGiftSendListener {
        void onGiftMessage(BarGiftMessage message);
        void onStarRemainTime(String uid, long remainTime);
    }

    public interface BarHeartStarListener {
        void onHeartSent(String uid);
    }

    /**
     * Takes starting values from the caches; they can be stale until onShow asks for fresh ones.
     */
    public BarGiftSender() {
        firstStar = isFirstStar();
        giftPrice = BarResManager.getInstance().getStarPayment();
        balance = MyWalletCache.getBalance();
        todayHeart = BarHeartManager.getTodayHeart();
    }

    /**
     * Must be called before canSend, send or sendDelayed, which all read these fields; the type
     * passed to buildRepeatId is "1" for hearts and "2" for stars.
     */
    public void setTarget(String receiverId, boolean isHeart,
                          String invitedId) {
        this.receiverId = receiverId;
        this.isHeart = isHeart;
        repeatId = buildRepeatId(isHeart ? "1" : "2");
        inviteId = invitedId;
    }

    /**
     * Checks and deducts one unit locally before any request is sent. For stars with balance 30
     * and price 10, it returns true, leaves 20 and posts 20 to the panel; with balance 5 it
     * returns false and asks the panel to refresh. On the first star it returns false once and
     * clears the flag so the next call can pass; the stored preference is cleared only if a panel
     * listener is set when the posted task runs.
     */
    public boolean canSend() {
        if (isHeart) {
            if (todayHeart < 1) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(AppEnvLite.getContext(),R.string.bar_heart_today_full);
                    }
                });
                return false;
            }
            // The count drops at once, but the posted task reads the field when it runs, so it
            // reports whatever value the field holds then.
            todayHeart--;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pannelListener != null) {
                        pannelListener.onHeartCountChanged(true, todayHeart);
                    }
                }
            });
            return true;
        } else {
            if (balance < giftPrice) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pannelListener != null) {
                            pannelListener.onNeedRefresh();
                        }
                    }
                });
                return false;
            }
            if (firstStar) {
                firstStar = false;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pannelListener != null) {
                            clearFirstStar();
                            pannelListener.onNeedFirstStar();
                        }
                    }
                });
                return false;
            }
            balance -= giftPrice;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pannelListener != null) {
                        pannelListener.onHeartCountChanged(false, balance);
                    }
                }
            });
            return true;
        }
    }

    /**
     * Sends the request first and then emits the message right away, so the message goes out even
     * if the request later fails.
     */
    public void send(final int repeatNum) {
        if (isHeart) {
            sendHeartRequest(repeatNum, receiverId, repeatId, inviteId);
        } else {
            sendStarRequest(repeatNum, receiverId, repeatId, inviteId);
        }
        if (sendListener != null) {
            BarGiftMessage msg = new BarGiftMessage();
            msg.invitedid = inviteId;
            msg.repeat_id = repeatId;
            msg.receiverId = receiverId;
            msg.repeat_type = isHeart ? TYPE_HEART : TYPE_STAR;
            msg.repeat_num = repeatNum;
            sendListener.onGiftMessage(msg);
        }
    }

    /**
     * Copies the target fields into finals, so a setTarget call made before the delay ends does
     * not redirect this send; the message is emitted now and the request only after the delay.
     */
    public void sendDelayed(final int repeatNum, int delay) {
        final boolean th = isHeart;
        final String tr = receiverId;
        final String trid = repeatId;
        final String tiv = inviteId;
        if (sendListener != null) {
            BarGiftMessage msg = new BarGiftMessage();
            msg.invitedid = tiv;
            msg.repeat_id = trid;
            msg.receiverId = tr;
            msg.repeat_type = th ? TYPE_HEART : TYPE_STAR;
            msg.repeat_num = repeatNum;
            sendListener.onGiftMessage(msg);
        }
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (th) {
                    sendHeartRequest(repeatNum, tr, trid, tiv);
                } else {
                    sendStarRequest(repeatNum, tr, trid, tiv);
                }
            }
        }, delay);
    }

    /**
     * The anonymous listener keeps its own receiverId, count and repeatId filled in by setParams,
     * so the callbacks use this request's values rather than the outer fields, which may have
     * changed by then.
     */
    private void sendHeartRequest(final int count,
                                  final String receiverId, final String repeatId,
                                  String inviteId) {
        ModelRequestListener<BarSendHeartResult> listener = new ModelRequestListener<BarSendHeartResult>() {

            private String receiverId;
            private int count;
            private String repeatId;

            @Override
            public void onAsyncResponse(BarSendHeartResult result) {

            }

            @Override
            public void onResponse(BarSendHeartResult result) {
                // A reply with is_heart reports the receiver, and the already lowered count is
                // saved in every case.
                if (heartStarListener != null && result != null) {
                    if (result.is_heart) {
                        heartStarListener.onHeartSent(receiverId);
                    }
                }
                BarHeartManager.saveTodayHeart(todayHeart);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BarSendHeartResult result) {
                // Adds the failed amount back; with 3 left and a failed count of 2 the count
                // becomes 5. The last argument tells the panel whether the failure belongs to the
                // current target, and refreshHeart then asks for the server's count, which
                // onHeartCountLoaded uses to replace the local value.
                todayHeart += count;
                if (pannelListener != null) {
                    pannelListener.onCountUpdated(true, todayHeart,
                            TextUtils.equals(repeatId, BarGiftSender.this.repeatId));
                }
                BarHeartManager.saveTodayHeart(todayHeart);
                refreshHeart();

                // Falls back to a fixed text when the server gives no message.
                if(TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(),"发送小心心失败");
                }else {
                    ToastUtils.showToast(AppEnvLite.getContext(),msg);
                }
            }

            // Keeps this request's values for the callbacks
            ModelRequestListener<BarSendHeartResult> setParams(String receiverId, int count, String repeatId) {
                this.receiverId = receiverId;
                this.count = count;
                this.repeatId = repeatId;
                return this;
            }
        }.setParams(receiverId, count, repeatId);

        BarNetManager.sendHeart(receiverId, repeatId, count, inviteId, listener);
    }

    private void sendStarRequest(final int count,
                                 final String receiverId, final String repeatId,
                                 String inviteId) {
        ModelRequestListener<BarSendStarResult> listener = new ModelRequestListener<BarSendStarResult>() {

            private String receiverId;
            private int count;
            private String repeatId;

            @Override
            public void onAsyncResponse(BarSendStarResult result) {

            }

            @Override
            public void onResponse(BarSendStarResult result) {
                if (result != null) {
                    if (sendListener != null) {
                        // Passes the receiver this request was sent to.
                        sendListener.onStarRemainTime(receiverId, result.remain_time);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BarSendStarResult result) {
                // Adds back the whole cost of the failed batch; 3 stars at price 10 add 30. Unlike
                // the heart path, nothing here asks the server for a fresh balance.
                balance += count * giftPrice;
                if (pannelListener != null) {
                    pannelListener.onCountUpdated(false, balance,
                            TextUtils.equals(repeatId, BarGiftSender.this.repeatId));
                }
                if(TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(),"发送小星星失败");
                }else {
                    ToastUtils.showToast(AppEnvLite.getContext(),msg);
                }
            }

            // Keeps this request's values for the callbacks
            ModelRequestListener<BarSendStarResult> setParams(String receiverId, int count, String repeatId) {
                this.receiverId = receiverId;
                this.count = count;
                this.repeatId = repeatId;
                return this;
            }
        }.setParams(receiverId, count, repeatId);

        BarNetManager.sendStar(receiverId, repeatId, count, inviteId, listener);
    }

    /**
     * Local value, which may still include deductions for requests that have not answered yet.
     */
    public int getHeartCount() {
        return todayHeart;
    }

    public long getStarCount() {
        return balance;
    }

    /**
     * Subtracts one gift price with none of the checks done in canSend().
     */
    public long getStarCountAfterSend() {
        balance -= giftPrice;
        return balance;
    }

    // Repeat id: user id, gift type, current time and four random digits
    static String buildRepeatId(String type) {
        StringBuilder sb = new StringBuilder();
        sb.append(UserUtils.getUserId());
        sb.append(":").append(type);
        sb.append(":").append(System.currentTimeMillis());
        for (int j = 0; j < 4; j++) {
            sb.append((int)(Math.random() * 10));
        }
        return sb.toString();
    }

    /**
     * The answer comes back through onHeartCountLoaded or onHeartCountFailed.
     */
    private void refreshHeart() {
        BarHeartManager.requestHeartCount(this);
    }

    public static boolean isFirstStar() {
        return PreferenceCacheManagerLite.getBoolean(PREF_KEY_FIRST_STAR, true);
    }

    public static void clearFirstStar() {
        PreferenceCacheManagerLite.setBoolean(PREF_KEY_FIRST_STAR, false);
    }

    /**
     * Starts from the cached heart count, then asks for fresh wallet and heart values, which
     * arrive through the listener callbacks.
     */
    public void onShow() {
        BarGiftSender.this.todayHeart = BarHeartManager.getTodayHeart();
        refreshBalance();
        refreshHeart();
    }

    /**
     * Saves the local heart count and asks for a new balance when the panel closes.
     */
    public void onHide() {
        BarHeartManager.saveTodayHeart(todayHeart);
        refreshBalance();
    }

    public void refreshBalance() {
        // Registers this as wallet listener; release removes it.
        MyWalletCache.getInstance().registerListener(this).refresh();
    }

    public void release() {
        MyWalletCache.getInstance().unregisterListener(this);
    }

    public void setSendListener(BarGiftSendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Reads the balance from the cache instead of the bean, and this replaces any local deduction
     * made since the last load.
     */
    @Override
    public void onWalletLoaded(WalletBean bean) {
        balance = MyWalletCache.getBalance();
        if (pannelListener != null) {
            pannelListener.onHeartCountChanged(false, balance);
        }
    }

    public void setPannelListener(BarGiftPannel.BarGiftPannelListener pannelListener) {
        this.pannelListener = pannelListener;
    }

    public void setHeartStarListener(BarHeartStarListener heartStarListener) {
        this.heartStarListener = heartStarListener;
    }

    /**
     * Replaces the local count with the server's count and passes it to the panel.
     */
    @Override
    public void onHeartCountLoaded(int heartCount) {
        todayHeart = heartCount;
        if (pannelListener != null) {
            pannelListener.onHeartCountChanged(true, todayHeart);
        }
    }

    /**
     * On failure the local count stays as it was.
     */
    @Override
    public void onHeartCountFailed(int heartCount, String msg) {

    }
}
