/*
 * A CountDownTimer that runs for ten seconds in 100 ms ticks while a combo is open. Each tick
 * shows the remaining tenths of a second, for example 9850 ms as 98, in place of the send button.
 * When the timer finishes, it restores the button, may start the gift wait countdown by posting
 * message 600, and sets a positive repeatNum back to zero.
 */
package com.bralefen.detail.gift;

import android.os.CountDownTimer;
import android.view.View;

import com.bralefen.utils.LivingLog;

// repeat timer
class GiftRepeatTimer extends CountDownTimer {
    private static final String TAG = "GiftRepeatTimer";
    static final int TIMEOUT_MS = 1000 * 10;

    GiftView giftView;

    GiftRepeatTimer(GiftView giftView) {
        super(TIMEOUT_MS, 100);
        this.giftView = giftView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        giftView.mRepeatCountText.setVisibility(View.VISIBLE);
        giftView.mRepeatCountText.setText("" + millisUntilFinished / 100);
        giftView.mSendView.setVisibility(View.GONE);
    }

    @Override
    public void onFinish() {
        giftView.mRepeatCountText.setVisibility(View.GONE);
        giftView.mSendView.setVisibility(View.VISIBLE);
        LivingLog.e(TAG, "timer finish, mGiftWaitTime:" + giftView.mGiftWaitTime + ", isPagerReset:" + giftView.mIsPagerReset);
        // After a pager reset, the flag is cleared and the wait countdown is not started.
        if (giftView.mIsPagerReset) {
            // 礼物列表被重置了
            giftView.mIsPagerReset = false;
        } else if (giftView.mGiftWaitTime > 0 && giftView.mWaitCountdown == 0) {
            giftView.mWaitCountdown = giftView.mGiftWaitTime;
            if (giftView.mGiftWaitTime > 0 && giftView.mHandler != null) {
                giftView.mHandler.removeMessages(600);
                giftView.mHandler.sendEmptyMessage(600);
            }
        }

        if (giftView.mRepeatTarget != null && null != giftView.mRepeatInfo.gift && giftView.mRepeatInfo.repeatNum >= 1) {
            giftView.mRepeatInfo.repeatNum = 0;
        }
    }
}
