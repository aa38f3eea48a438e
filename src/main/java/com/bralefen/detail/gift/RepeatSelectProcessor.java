/*
 * Records the chosen gift and its custom repeat data on the view and sets which payment icons are
 * visible, then always passes the request on. Gifts that support repeat sending hide the icon for
 * the current orientation. Other gifts show the pay icon when the payment method allows it, unless
 * the view is in shop mode. They show the portrait icon only in portrait and when panelType is not
 * 234.
 */
package com.bralefen.detail.gift;

import android.view.View;

import com.bralefen.utils.DisplayUtils;
import com.bralefen.view.payBean.PaymentMethod;

public class RepeatSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest request = chain.request;
        request.giftView.selectedGift = request.gift;
        request.giftView.customRepeatBean = request.customRepeatBean;
        //判断是否支持连送
        if (request.gift.isSupportRepeatSendGift()) {
            if (DisplayUtils.isLandscape()) {
                request.giftView.getPayIcon().setVisibility(View.GONE);
            } else {
                request.giftView.getPortraitIcon().setVisibility(View.GONE);
            }
        } else {
            request.giftView.getPayIcon().setVisibility(PaymentMethod.isPayIconVisible() ? View.VISIBLE : View.GONE);
            request.giftView.getPortraitIcon().setVisibility((!DisplayUtils.isLandscape() && request.giftView.panelType != 234) ? View.VISIBLE : View.GONE);
            if (request.giftView.isShopMode()) {
                request.giftView.getPayIcon().setVisibility(View.GONE);
            }
        }

        chain.proceed(request);
    }
}
