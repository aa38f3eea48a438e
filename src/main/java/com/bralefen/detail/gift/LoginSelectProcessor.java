/*
 * Stops gift selection and shows the login prompt when the request has no user. Otherwise it logs
 * a gift-selection statistics event with the gift id and passes the request down the chain.
 */
package com.bralefen.detail.gift;

import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;

public class LoginSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest request = chain.request;
        if (request.user == null) {
            chain.request.giftView.showLogin();
            return;
        }
        EventAgentWrapper.selectGiftId(BaseApplication.getContext(), request.gift.giftid);
        chain.proceed(chain.request);
    }
}
