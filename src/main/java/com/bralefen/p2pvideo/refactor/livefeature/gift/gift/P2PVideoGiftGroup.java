/*
 * Routes incoming chat gifts either to the big-gift wrapper, for effect gifts, or to two
 * side-by-side animation views. It counts repeats per gift key in giftCounts. When neither view
 * can take a gift, the gift waits in giftQueue and pendingGifts; both views were handed these
 * collections at construction. Two flags gate intake: giftEnabled for everything and queueEnabled
 * for the side views only. The class also moves the left view's bottom margin according to the
 * layout flags, and offers per-sender and global time-based cooldown checks.
 */
package com.bralefen.p2pvideo.refactor.livefeature.gift.gift;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.bean.wallet.RedBean;
import com.bralefen.detail.SimpleUIControl;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftView;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.view.GiftBroadcastView;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.VoteSurface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class P2PVideoGiftGroup {
    private LeftGiftAnimView leftGiftView, rightGiftView;
    /**
     * Shared with both views through setGiftQueue; holds gifts waiting for a free view, in arrival
     * order.
     */
    public List<LeftGiftAnimView.SimpleGiftInfo> giftQueue = new ArrayList();
    /**
     * Index of giftQueue entries by key, so a repeat of a waiting gift updates the entry instead
     * of queueing it twice.
     */
    private Map<String, LeftGiftAnimView.SimpleGiftInfo> pendingGifts = new HashMap();
    /**
     * Count per key of how often a gift has arrived; it drives repeatNum and is emptied only by
     * clearAll.
     */
    public Map<String, Integer> giftCounts = new HashMap(100);
    private BigGiftWrapper bigGiftWrapper;
    /**
     * Set by release, after which the view fields are null; the methods that touch the views
     * unchecked return early on it.
     */
    private boolean released = false;
    public AtomicBoolean giftEnabled = new AtomicBoolean();
    public AtomicBoolean queueEnabled = new AtomicBoolean();
    private boolean compactLayout = false;
    private boolean lowerLayout = false;

    /**
     * True after applyLowMargin and false after resetBottomMargin; updateLayout reads it to choose
     * a margin.
     */
    private boolean bottomLayoutActive = false;

    private boolean overrideMargin = false;

    private int leftMargin;
    private int bottomMargin;
    private int bottomMarginLow;
    private int bottomMarginFloat;
    private boolean mirrored = false;
    /**
     * Last accepted gift time per sender uid for checkUserCooldown; entries are removed only by
     * release.
     */
    private Map<String, Long> lastGiftTime = new HashMap<>();
    /**
     * Zero means checkCooldown has never accepted a call.
     */
    private long lastCheckTime = 0;

    public P2PVideoGiftGroup(View parent, VoteSurface voteSurface,
                            LeftGiftAnimView.OnAnimItemClickListener listener) {
        leftGiftView = (LeftGiftAnimView) parent.findViewById(R.id.leftgift);
        rightGiftView = (LeftGiftAnimView) parent.findViewById(R.id.rightgift);
        leftGiftView.setOnAnimItemClickListener(listener);
        rightGiftView.setOnAnimItemClickListener(listener);
        BigGiftView bigGiftView = (BigGiftView) parent.findViewById(R.id.gift_combo);
        GiftBroadcastView fullbroadcastView = (GiftBroadcastView) parent.findViewById(R.id.gift_combo_full);
        bigGiftWrapper = new BigGiftWrapper(bigGiftView, fullbroadcastView, voteSurface, leftGiftView, null);

        // Both views receive the same list and map, so either one can pick up waiting gifts.
        leftGiftView.setGiftQueue(giftQueue, pendingGifts);
        rightGiftView.setGiftQueue(giftQueue, pendingGifts);

        leftGiftView.setPosition(0);
        rightGiftView.setPosition(1);

        giftEnabled.set(true);
        queueEnabled.set(true);
        Resources res = parent.getResources();
        // These locals are copied into the fields by initMargins; only the left view gets the
        // initial bottom margin.
        int leftMargin = res.getDimensionPixelOffset(R.dimen.guard_leftgift_margin_left);
        int bottomMargin = res.getDimensionPixelOffset(R.dimen.guard_leftgift_margin_bottom);
        int bottomMarginLow = res.getDimensionPixelOffset(R.dimen.guard_leftgift_margin_bottom_low);
        initMargins(leftMargin, bottomMargin, bottomMarginLow);
        RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
        leftGiftLayoutParams.setMargins(leftMargin, 0, 0, bottomMargin);
        leftGiftView.setLayoutParams(leftGiftLayoutParams);
    }

    public synchronized void addGift(ChatGift mGift) {
        // Drops everything when gifts are disabled or the group has been released.
        if (!giftEnabled.get() || released) {
            return;
        }
        if (mGift.mGiftBean == null) {
            return;
        }
        // An amount of 0 passes this check. Example: with limit_amount 50, amount 20 is logged and
        // dropped, while 50 is shown.
        if (mGift.mGiftBean.amount > 0
                && mGift.mGiftBean.amount < mGift.limit_amount) {
            LogManager.getInstance().e("限制特效, limit_amount:" + mGift.limit_amount
                    + ", amount:" + mGift.mGiftBean.amount
                    + ", giftId:" + mGift.mGiftBean.giftid);
            return;
        }
        if (mGift == null || mGift.mGiftBean == null || mGift.mAuthorBean == null) {
            LogManager.getInstance().e("gift, add ChatBean, sender is null");
            return;
        }

        GiftBean gift = mGift.mGiftBean;
        // Missing or empty relative info is replaced so the later reads of relativeInfo do not hit
        // null.
        if (gift.relativeInfo == null || gift.relativeInfo.isEmpty()) {
            gift.relativeInfo = GiftRelativeInfo.createCompatible();
        }

        // After this step the subtype is always 2 or 3.
        if (gift.subtype != 2 && gift.subtype != 3) {
            gift.subtype = 2;
        }

        // Effect gifts go to the wrapper and skip queueEnabled and the repeat counting.
        if (gift.relativeInfo.isSupportEffectGift()) {

            showEffectGift(mGift);

        } else {
            showGift(mGift);
        }
    }


    /**
     * Builds a gift whose repeat count equals the red packet's host amount, with subtype 1.
     */
    private GiftBean createRedPacketGift(RedBean mRedBean) {
        GiftBean gift = new GiftBean();
        gift.giftid = "redpacket";
        gift.giftname = StringUtils.getString(R.string.red_packet_gift_name, new Object[0]);
        gift.amount = mRedBean.hostAmount;
        gift.icon = "http://static.example/gift/5money.png";
        gift.pic = "http://static.example/gift/5money.png";
        gift.content = "";
        gift.platform = "";
        gift.ordernum = 1;
        gift.is_show = true;
        gift.addtime = "";
        gift.modtime = "";
        gift.subtype = 1;

        gift.relativeInfo = GiftRelativeInfo.createCompatible();
        gift.relativeInfo.repeatNum = mRedBean.hostAmount;
        return gift;
    }


    /**
     * False for a null gift or sender; otherwise compares uids with TextUtils.equals.
     */
    public boolean isSelfGift(ChatGift gift){
        if (gift != null && gift.mAuthorBean != null) {
            if (TextUtils.equals(gift.mAuthorBean.getUid(), UserUtils.getCurrentUserId())) {
                return true;
            }
        }
        return false;
    }

    private synchronized void showGift(ChatGift mGift) {
        if (!queueEnabled.get()) {
            return;
        }
        if (mGift == null || mGift.mGiftBean == null) {
            return;
        }

        // Same test as P2PVideoGiftGroup$SimpleGiftInfo uses for hasCustomRepeat.
        boolean hasCustomRepeat = mGift.mGiftBean.relativeInfo.customRepeat != null && mGift.mGiftBean.relativeInfo.customRepeat.number > 0;

        LeftGiftAnimView.SimpleGiftInfo giftInfo = new LeftGiftAnimView.SimpleGiftInfo(mGift, mirrored);
        String key = giftInfo.getKey();
        Integer count = giftCounts.get(key);
        int lastCount = 1;
        // A custom-repeat gift is counted only on its first arrival per key; later arrivals are
        // dropped until clearAll empties giftCounts.
        if (count != null) {
            lastCount = count.intValue() + 1;
            if(hasCustomRepeat){
                return;
            }
        }

        // Stamps the running count on the gift, so a third arrival of one key shows repeat 3.
        if (mGift.mGiftBean.subtype != 1) {
            mGift.mGiftBean.relativeInfo.repeatNum = lastCount;
        }
        giftCounts.put(key, lastCount);

        // A view already showing this key wins over an idle one, so a combo stays in its view
        // instead of opening the second one.
        LeftGiftAnimView anim = findAvailableView(giftInfo);
        if (null != anim) {
            anim.showGift(mGift, mirrored);
            anim.startAnim();
        } else {
            // No view free: queue the gift until one becomes available
            LeftGiftAnimView.SimpleGiftInfo old = pendingGifts.get(key);
            // Reuses the waiting entry for this key. Example: a key arriving a third time while
            // both views are busy makes giftCounts 3 and calls setRepeatNum(3), and giftQueue does
            // not grow.
            if (old == null) {
                // The entry keeps the mirrored value current at the time it was queued.
                old = new LeftGiftAnimView.SimpleGiftInfo(mGift, mirrored);
                giftQueue.add(old);
                pendingGifts.put(old.getKey(), old);
            }
            if (hasCustomRepeat) {
                old.markCustomRepeat();
            } else {
                old.setRepeatNum(lastCount);
            }
        }
    }

    private LeftGiftAnimView findAvailableView(LeftGiftAnimView.SimpleGiftInfo giftInfo) {
        if (leftGiftView.isShowingGift(giftInfo)) {
            return leftGiftView;
        }
        if (rightGiftView.isShowingGift(giftInfo)) {
            return rightGiftView;
        }
        if (leftGiftView.isIdle()) {
            return leftGiftView;
        }
        if (rightGiftView.isIdle()) {
            return rightGiftView;
        }
        return null;
    }

    /**
     * Resets repeat counts, so the next gift of any key starts again at 1; cooldown times and the
     * enable flags are left as they are.
     */
    public void clearAll() {
        if(bigGiftWrapper != null){
            bigGiftWrapper.resetQueues();
        }
        if (giftQueue != null) {
            giftQueue.clear();
        }
        if(leftGiftView != null){
            leftGiftView.clear();
        }
        if(rightGiftView != null){
            rightGiftView.clear();
        }
        if (giftCounts != null) {
            giftCounts.clear();
        }
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
    }

    /**
     * Changes visibility only; gifts are still accepted and counted.
     */
    public void hideViews() {
        if(leftGiftView != null){
            leftGiftView.setVisibility(View.INVISIBLE);
        }
        if(rightGiftView != null){
            rightGiftView.setVisibility(View.INVISIBLE);
        }
        if(bigGiftWrapper != null){
            bigGiftWrapper.setVisible(false);
        }
    }

    public void release() {
        // Runs before the view fields are nulled, because clearAll still needs them.
        clearAll();
        released = true;
        leftGiftView = null;
        rightGiftView = null;
        if(bigGiftWrapper != null){
            bigGiftWrapper.destroy();
            bigGiftWrapper = null;
        }

        if (lastGiftTime != null) {
            lastGiftTime.clear();
        }
    }


    public void setPaused(boolean paused) {
        if(bigGiftWrapper != null){
            bigGiftWrapper.setGiftPaused(paused);
        }

    }

    public void showBigGift(ChatGift mGift) {
        if(bigGiftWrapper != null){
            bigGiftWrapper.enqueueFullScreenGift(mGift);
        }
    }

    private void showEffectGift(ChatGift mGift) {
        if(bigGiftWrapper != null){
            bigGiftWrapper.addChatGift(mGift);
        }

    }

    public void stopBigGift() {
        if(bigGiftWrapper != null){
            bigGiftWrapper.checkPngPlaying2();
        }
    }

    /**
     * The released check is what keeps the unguarded view and wrapper calls below from running on
     * nulled fields.
     */
    public synchronized void setGiftVisible(boolean isVisible) {
        if (released) {
            return;
        }
        // Hiding stops both intake paths, so effect gifts are refused by addGift as well.
        giftEnabled.set(isVisible);
        queueEnabled.set(isVisible);
        leftGiftView.setGiftVisible(isVisible);
        rightGiftView.setGiftVisible(isVisible);
        bigGiftWrapper.setVisible(isVisible);
        if (!isVisible) {
            leftGiftView.setVisibility(View.INVISIBLE);
            rightGiftView.setVisibility(View.INVISIBLE);
            LogManager.getInstance().e("gift, setVisible false");
        }
    }



    /**
     * Sets only queueEnabled: side-view gifts are skipped, while effect gifts still pass addGift
     * to the wrapper.
     */
    public synchronized void setAcceptGifts(boolean isVisible) {
        if (released) {
            return;
        }
        queueEnabled.set(isVisible);
        leftGiftView.setGiftVisible(isVisible);
        rightGiftView.setGiftVisible(isVisible);
        if (!isVisible) {
            leftGiftView.setVisibility(View.INVISIBLE);
            rightGiftView.setVisibility(View.INVISIBLE);
        }
    }

    private void initMargins(int leftMargin, int bottomMargin, int bottomMarginLow) {
        this.leftMargin = leftMargin;
        this.bottomMargin = bottomMargin;
        this.bottomMarginLow = bottomMarginLow;
        // The float margin is read from the application context rather than the parent view's
        // resources.
        this.bottomMarginFloat = BaseApplication.getContext().getResources().getDimensionPixelOffset(R.dimen.guard_leftgift_margin_bottom_float);
    }

    /**
     * Order of choice: compact uses the float margin, lower uses 320dp, and otherwise the normal
     * bottom margin.
     */
    public void resetBottomMargin() {
        bottomLayoutActive = false;
        if (leftGiftView != null) {
            if (compactLayout) {
                RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                leftGiftLayoutParams.setMargins(leftMargin, 0, 0, bottomMarginFloat);
                leftGiftView.setLayoutParams(leftGiftLayoutParams);
            } else {
                if (lowerLayout) {
                    RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                    leftGiftLayoutParams.setMargins(leftMargin, 0, 0, DisplayUtils.dip2px(320));
                    leftGiftView.setLayoutParams(leftGiftLayoutParams);
                } else {
                    RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                    leftGiftLayoutParams.setMargins(leftMargin, 0, 0, bottomMargin);
                    leftGiftView.setLayoutParams(leftGiftLayoutParams);
                }
            }
        }
    }

    /**
     * Compact layout keeps the float margin; otherwise it uses the low margin. The flag set here
     * makes later updateLayout calls keep a bottom-aligned choice.
     */
    public void applyLowMargin() {
        bottomLayoutActive = true;
        if (leftGiftView != null) {
            if (compactLayout) {
                RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                leftGiftLayoutParams.setMargins(leftMargin, 0, 0, bottomMarginFloat);
                leftGiftView.setLayoutParams(leftGiftLayoutParams);
            } else {
                RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                leftGiftLayoutParams.setMargins(leftMargin, 0, 0, bottomMarginLow);
                leftGiftView.setLayoutParams(leftGiftLayoutParams);
            }
        }
    }

    /**
     * Stores the flags, then applies the first matching margin; the result depends on any earlier
     * applyLowMargin or resetBottomMargin through bottomLayoutActive.
     */
    public void updateLayout(boolean isCompact, boolean overrideMargin, boolean isLower, boolean hasPrivileges, long pImmunity) {
        compactLayout = isCompact;
        lowerLayout = isLower;
        this.overrideMargin = overrideMargin;

        if (leftGiftView != null) {
            // Override path: compact uses 156dp; with privileges and
            // SimpleUIControl.hasFlag(pImmunity, 27) false, 300dp; lower uses 320dp;
            // bottomLayoutActive uses bottomMargin; otherwise 293dp.
            if (overrideMargin) {
                if (compactLayout) {
                    RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                    leftGiftLayoutParams.setMargins(leftMargin, 0, 0, DisplayUtils.dip2px(156));
                    leftGiftView.setLayoutParams(leftGiftLayoutParams);
                } else {
                    if (hasPrivileges && !SimpleUIControl.hasFlag(pImmunity, 27)) {
                        RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                        leftGiftLayoutParams.setMargins(leftMargin, 0, 0, DisplayUtils.dip2px(300));
                        leftGiftView.setLayoutParams(leftGiftLayoutParams);
                    } else {
                        if (isLower) {
                            RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                            leftGiftLayoutParams.setMargins(leftMargin, 0, 0, DisplayUtils.dip2px(320));
                            leftGiftView.setLayoutParams(leftGiftLayoutParams);
                        } else if (bottomLayoutActive) {
                            RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                            leftGiftLayoutParams.setMargins(leftMargin, 0, 0, bottomMargin);
                            leftGiftView.setLayoutParams(leftGiftLayoutParams);
                        } else {
                            RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                            leftGiftLayoutParams.setMargins(leftMargin, 0, 0, DisplayUtils.dip2px(293));
                            leftGiftView.setLayoutParams(leftGiftLayoutParams);
                        }
                    }
                }
            }

            else {
                // Non-override path: compact uses the float margin, lower uses 320dp,
                // bottomLayoutActive uses bottomMarginLow, and otherwise bottomMargin.
                if (compactLayout) {
                    RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                    leftGiftLayoutParams.setMargins(leftMargin, 0, 0, bottomMarginFloat);
                    leftGiftView.setLayoutParams(leftGiftLayoutParams);
                } else {
                    if (lowerLayout) {
                        RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                        leftGiftLayoutParams.setMargins(leftMargin, 0, 0, DisplayUtils.dip2px(320));
                        leftGiftView.setLayoutParams(leftGiftLayoutParams);
                    } else if (bottomLayoutActive) {
                        RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                        leftGiftLayoutParams.setMargins(leftMargin, 0, 0, bottomMarginLow);
                        leftGiftView.setLayoutParams(leftGiftLayoutParams);
                    } else {
                        RelativeLayout.LayoutParams leftGiftLayoutParams = (RelativeLayout.LayoutParams) leftGiftView.getLayoutParams();
                        leftGiftLayoutParams.setMargins(leftMargin, 0, 0, bottomMargin);
                        leftGiftView.setLayoutParams(leftGiftLayoutParams);
                    }
                }
            }
        }
    }

    public void setBigGiftEnabled(boolean isEnabled) {
        if(bigGiftWrapper != null){
            bigGiftWrapper.setGiftStateEnabled(isEnabled);
        }
    }

    public void setCaptureCallback(AnimCaptureCallback callback) {
        if(bigGiftWrapper != null){
            bigGiftWrapper.setCaptureCallback(callback);
        }
    }

    public void setBigGiftListener(BigGiftWrapper.BigGiftWrapperListener listener) {
        if(bigGiftWrapper != null){
            bigGiftWrapper.setWrapperListener(listener);
        }
    }

    public void setBigGiftAllowed(boolean allowed) {
        if(bigGiftWrapper != null){
            bigGiftWrapper.setVisible(allowed);
        }
    }

    public ChatGift getCurrentBigGift() {
        if(bigGiftWrapper != null){
            // Returns null after release; the gift itself comes from GiftUtil, not from the
            // wrapper.
            return GiftUtil.getCurrentGift();
        }
        return null;
    }

    public int getBigGiftCount() {
        if(bigGiftWrapper != null){
            // Returns 0 once released.
            return bigGiftWrapper.getQueueSize();
        }
        return 0;
    }

    /** Accepts at most one gift per sender every three minutes. */
    public boolean checkUserCooldown(ChatGift gift) {
        if (gift != null && gift.mAuthorBean != null) {
            String uid = gift.mAuthorBean.getUid();
            // An empty uid is always rejected and never recorded.
            if (TextUtils.isEmpty(uid)) {
                return false;
            }
            boolean accept = true;
            Long time = lastGiftTime.get(uid);
            if (time != null) {
                // Minutes are truncated, so 2 min 59 s counts as 2 and is rejected. A rejection
                // does not update the time, so the window runs from the last accepted gift.
                if ((System.currentTimeMillis() - time) / (1000 * 60) >= 3) {
                    lastGiftTime.put(uid, System.currentTimeMillis());
                } else {
                    accept = false;
                }
            } else {
                lastGiftTime.put(uid, System.currentTimeMillis());
            }
            return accept;
        }
        return false;
    }

    /** Accepts at most once per minute; when requireMatch is set, both uids must be equal. */
    public boolean checkCooldown(String chatUid, String logicName, boolean requireMatch) {

        // A failed uid match returns before the timer is read or changed.
        if (requireMatch) {
            if (TextUtils.isEmpty(chatUid)) {
                return false;
            } else {
                if (!chatUid.equals(logicName)) {
                    return false;
                }
            }
        }

        boolean accept = true;
        // One timestamp serves all callers. Example: after an acceptance at t, a call at t+59s
        // gives 0 minutes and is rejected, and one at t+60s is accepted.
        if (lastCheckTime > 0) {
            if ((System.currentTimeMillis() - lastCheckTime) / (1000 * 60) >= 1) {
                lastCheckTime = System.currentTimeMillis();
            } else {
                accept = false;
            }
        } else {
            lastCheckTime = System.currentTimeMillis();
        }
        return accept;
    }

    /**
     * Affects only gifts handled after this call; entries already waiting keep their earlier
     * value.
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

}
