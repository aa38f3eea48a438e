/*
 * Declares, without any implementation, the callbacks a gift-sending component uses to reach its
 * host: show and dismiss, request id, watch time and clear-screen queries, send success, a low
 * sun-balance signal, follow, profile, animation, tips and gift-selection events.
 */
package com.bralefen.detail.gift;

import android.view.View;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;

public interface OnGiftCallBack {
    void dismiss();

    String getRequestId();

    void show();

    long getWatchTime();

    boolean isClearScreen();

    void sendGiftSuccess(ChatGift chat, GiftModel mGiftModel);

    void noEnoughSunBalance();

    void follow(String uid, String source);

    void showProfile(ShowProfileBean bean);

    void sendGiftAnimation(GiftModel gift, View view);

    void showNewTips(boolean show);

    void onClickBattleGift(GiftModel model, int count);

    void onGiftSelected(GiftModel gift);
}
