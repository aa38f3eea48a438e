/*
 * Checks noble status during gift selection, in three steps whose order matters. A voucher gift
 * needs a noble user, or the selection is cleared with a toast. A noble paying by wallet who picks
 * a red packet sends it straight away, and the chain stops, skipping the level check. Otherwise a
 * gift whose property requires a higher noble level than the user's is rejected with a toast. Only
 * when all three pass does the request go on down the chain.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.PaymentMethod;

public class NobleSelectProcessor implements GiftSelectProcessor {
    @Override
    public void process(GiftSelectRequestChain chain) {
        GiftSelectRequest request = chain.request;
        NobilityManager mgr = NobilityManager.getInstance();
        // 如果是爵位礼物且我的爵位不足，提示开通贵族，不能赠送
        if (request.gift.isVoucherGift() && !AuthorBeanHelper.isNoble(request.user)) {
            // Clears the selection before the toast, so nothing stays selected.
            request.giftView.selectedGift = null;
            if (request.gift.isBuffGift()) {
                // Uses the gift's own not_support_toast when it is set and falls back to the
                // shared noble-level message.
                boolean hasCustomString = request.gift.property != null && !TextUtils.isEmpty(request.gift.property.not_support_toast);
                ToastUtils.showToast(BaseApplication.getContext(), hasCustomString ? request.gift.property.not_support_toast
                        : StringUtils.getString(R.string.gift_cant_send_bynoble_level));
            } else {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_need_noble));
            }
            request.giftView.resetGiftSelection();
            return;
        }

        if (AuthorBeanHelper.isNoble(request.user)
                && PaymentMethod.isWalletPay()
                && request.gift.isRedPacket()) {
            // Sends using the red packet amount already held by the view and returns without
            // calling the rest of the chain.
            GiftView.sendRedPacket(request.giftView.redPacketAmount, request.giftView.selectedGift);
            return;
        }


        //判断等级
        if (request.gift.property != null
                && mgr.getNobleLevel(request.user.getNobleId()) < mgr.getNobleLevel(String.valueOf(request.gift.property.noble_id))) {
            boolean hasCustomString = request.gift.property != null && !TextUtils.isEmpty(request.gift.property.not_support_toast);
            ToastUtils.showToast(BaseApplication.getContext(), hasCustomString ? request.gift.property.not_support_toast
                    : StringUtils.getString(R.string.gift_cant_send_bynoble_level));
            request.giftView.resetGiftSelection();
            return;
        }

        chain.proceed(request);
    }
}
