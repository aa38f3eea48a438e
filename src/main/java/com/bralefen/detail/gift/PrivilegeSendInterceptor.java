/*
 * Rejects sending a privilege gift when the user's level is below the level in the gift's
 * property, showing the required level in a toast. For example, a level-10 gift and a level-8 user
 * stop the chain. A missing property or a level of 0 puts no limit on it.
 */
package com.bralefen.detail.gift;

import com.bralefen.base.BaseApplication;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;

public class PrivilegeSendInterceptor implements GiftSendInterceptor {
    @Override
    public void intercept(GiftSendRequestChain chain) {
        GiftSendRequest request = chain.request;
        GiftView view = request.giftView;

        if (view.selection.giftModel.isPrivilegeGift()) {
            if (view.selection.giftModel.property != null && view.selection.giftModel.property.level > 0) {
                if (UserUtils.getUserLevel() < view.selection.giftModel.property.level) {
                    //特权礼物
                    ToastUtils.showToast(BaseApplication.getContext(), String.format("该礼物为特权礼物，需要%d级以上才能送哦", view.selection.giftModel.property.level));
                    return;
                }
            }
        }
        chain.proceed(request);
    }
}
