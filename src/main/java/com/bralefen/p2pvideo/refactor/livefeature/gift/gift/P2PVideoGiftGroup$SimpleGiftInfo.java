/*
 * Holds one gift's display state. It copies the sender, receiver and gift from a ChatGift, and in
 * an official PK it may swap the receiver for the supported player. It also keeps a queue of
 * repeat counts to animate. resetQueue seeds that queue with milestone counts through fillQueue
 * and appendSteps, fillRepeatQueue extends it one by one, and pollRepeat and peekRepeat consume
 * it. Equality and the same-gift checks all compare getKey strings.
 */
package com.bralefen.p2pvideo.refactor.livefeature.gift.gift;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.LinkedList;
import java.util.List;

public class P2PVideoGiftGroup$SimpleGiftInfo {
    /**
     * Ascending repeat counts still to play; fillRepeatQueue and appendSteps continue from the
     * last entry.
     */
    private LinkedList<Integer> repeatQueue = new LinkedList();
    public AuchorBean sender;
    public AuchorBean receiver;
    public GiftBean giftBean;
    public boolean hasPkSupport;
    public int pkNo;
    public boolean hasCustomRepeat;
    public boolean hasEffect;
    public GiftEffectModel effectModel;

    /**
     * mGift.mGiftBean and its relativeInfo must be non-null, because hasCustomRepeat reads
     * relativeInfo.customRepeat directly.
     */
    public P2PVideoGiftGroup$SimpleGiftInfo(ChatGift mGift) {
        sender = mGift.mAuthorBean;
        receiver = mGift.mReceiver;
        giftBean = mGift.mGiftBean;

        hasPkSupport = mGift.mPkInfo != null && mGift.mPkInfo.hasSupportPlayer();

        if (hasPkSupport) {
            LinkPkGetPkInfoBean.ContextBean.PkinfoBean supPlayer = mGift.mPkInfo
                    .getSupportPkinfoBean();
            // Falls back to PK number 1 when no support player entry exists.
            pkNo = supPlayer != null ? supPlayer.getNo() : 1;

            // In an official PK, a receiver who is not the supported player is replaced by that
            // player's anchor, unless that anchor is null.
            if (receiver != null && supPlayer != null
                    && mGift.mPkInfo.isOfficial()
                    && !supPlayer.isSupportPlayer(receiver.uid)) {
                AuchorBean tmpBean = supPlayer.getAuchorBean();
                if (tmpBean != null) {
                    receiver = tmpBean;
                }
            }
        }

        hasCustomRepeat = mGift.mGiftBean.relativeInfo.customRepeat != null && mGift.mGiftBean.relativeInfo.customRepeat.number > 0;

        if (hasCustomRepeat) {
            List<GiftEffectModel> effects = mGift.mGiftBean.relativeInfo.customRepeat.effect_v3;
            hasEffect = effects != null && !effects.isEmpty();
        }

        // Only the first effect entry is used, and only if it is non-null.
        if (hasEffect) {
            List<GiftEffectModel> list = mGift.mGiftBean.relativeInfo.customRepeat.effect_v3;
            if (list != null && list.size() > 0) {
                if (list.get(0) != null) {
                    effectModel = list.get(0);
                }
            }
        }

        if (hasCustomRepeat && effectModel != null) {
            // Passes a null callback, so construction does not wait on the download.
            GiftVideoManager.getInstance().downloadPng(effectModel, null);
        }
    }

    public boolean isBigGift() {
        // An amount of exactly 100 does not count as big.
        return giftBean != null && hasPkSupport && giftBean.amount > 100;
    }

    @Override
    public boolean equals(Object object) {
        return !(object == null || !(object instanceof P2PVideoGiftGroup$SimpleGiftInfo)) && ((P2PVideoGiftGroup$SimpleGiftInfo) object).getKey().equals(this.getKey());
    }

    public String getKey() {
        // Gifts from the same sender with the same repeat id and gift id share a key. sender,
        // giftBean and relativeInfo must be non-null here.
        return sender.uid + giftBean.relativeInfo.repeatId + giftBean.giftid;
    }

    public boolean isSameGift(ChatGift mGift, boolean mirrored) {
        LeftGiftAnimView.SimpleGiftInfo info = new LeftGiftAnimView.SimpleGiftInfo(mGift, mirrored);
        return info.getKey().equals(this.getKey());
    }


    public boolean isSameAs(LeftGiftAnimView.SimpleGiftInfo gift) {
        if (gift == null) {
            return false;
        }
        return gift.getKey().equals(this.getKey());
    }

    public static String buildKey(ChatGift mGift, boolean mirrored) {
        LeftGiftAnimView.SimpleGiftInfo info = new LeftGiftAnimView.SimpleGiftInfo(mGift, mirrored);
        return info.getKey();
    }

    /**
     * An empty queue gets only count itself; otherwise every integer after the last entry up to
     * count is appended. Example: queue [3] with count 6 adds 4, 5, 6, while a count at or below
     * the last entry adds nothing.
     */
    public void fillRepeatQueue(int count) {
        int i = 0;
        if (repeatQueue.size() == 0) {
            repeatQueue.add(count);
        } else {
            int max = repeatQueue.peekLast().intValue();
            for (i = max + 1; i <= count; i++) {
                repeatQueue.add(i);
            }
        }
    }

    public void resetQueue() {
        // Clearing first makes the milestones start from zero rather than from old entries.
        if (hasCustomRepeat) {
            repeatQueue.clear();
            this.fillQueue(giftBean.relativeInfo.customRepeat.number, repeatQueue);
        }
    }

    public Integer pollRepeat() {
        return repeatQueue.poll();
    }

    public Integer peekRepeat() {
        return repeatQueue.peek();
    }

    public boolean isRepeatQueueEmpty() {
        return repeatQueue.size() <= 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Integer integer : repeatQueue) {
            builder.append(integer + ",");
        }
        return sender.nickname + "-" + giftBean.giftname + "-" + builder.toString();
    }

    // Splits the repeat count into milestones of thousands, hundreds, tens and ones.
    private void fillQueue(long amount, List<Integer> list) {
        // Trace for 2345: thousands add 1000 and 2000 (345 left), hundreds add 2100 to 2300 (45
        // left), tens add 2310 to 2340 (5 left), and ones add 2341 to 2345. Exactly 1000 takes the
        // hundreds branch and yields 100 to 1000; zero or less leaves the list empty.
        int tmp = (int) amount;
        if (amount > 1000) {
            tmp = appendSteps(amount, 1000, list);
        } else if (amount > 100) {
            tmp = appendSteps(amount, 100, list);
        } else if (amount > 10) {
            tmp = appendSteps(amount, 10, list);
        } else if (amount > 0) {
            tmp = (int) amount;
        } else {
            tmp = 0;
        }

        if (tmp > 100) {
            tmp = appendSteps(tmp, 100, list);
        } else if (tmp > 10) {
            tmp = appendSteps(tmp, 10, list);
        }

        // Runs only after the previous block took hundreds: 2345 arrives here with 45, and only
        // this check turns it into tens.
        if (tmp > 10) {
            tmp = appendSteps(tmp, 10, list);
        }
        if (tmp > 0) {
            tmp = appendSteps(tmp, 1, list);
        }
    }

    /**
     * Example: with a list ending in 2000, amount 345 and step 100, it adds 2100, 2200 and 2300
     * and returns 45.
     */
    private static int appendSteps(long amount, int step, List<Integer> list) {
        int base = 0;
        if (list.size() > 0) {
            base = list.get(list.size() - 1).intValue();
        }

        int count = (int) (amount / step);
        int remains = (int) (amount % step);

        for (int i = 1; i <= count; i++) {
            list.add(base + i * step);
        }

        return remains;
    }

}
