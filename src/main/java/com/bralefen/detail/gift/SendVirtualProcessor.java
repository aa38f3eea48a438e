/*
 * Before sending, builds the user's virtual image string for virtual gifts that have a property
 * and stores it on the view as mineVirtualImage. It stops the chain with a toast only when both
 * the image bean and the common bean are missing. If either is present, the image is built from
 * both, even with one of them null, and logged. Any other request, including one with no live data
 * or no selected gift, passes through unchanged.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.virtualimage.manager.VirtualGiftManager;

public class SendVirtualProcessor implements GiftSendInterceptor {

    @Override
    public void intercept(GiftSendRequestChain chain) {
        GiftSendRequest request = chain.request;
        GiftView view = request.giftView;

        if (view != null && view.liveData != null && view.selectedGift != null) {
            if (view.selectedGift.isVirtualGift() && view.selectedGift.property != null) {
                // Both beans missing is the only case that blocks the send. One missing bean is
                // only logged below.
                if (view.getVirtualImageBean() == null && view.getVirtualCommonBean() == null) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "形象获取失败");
                    return;
                }
                if (view.getVirtualImageBean() == null) {
                    LivingLog.d("mineVirtualImage", "VirtualImageBean===是空的");
                }

                if (view.getVirtualCommonBean() == null) {
                    LivingLog.d("mineVirtualImage", "VirtualCommonBean===是空的");
                }
                // The result is stored even when empty, and the chain proceeds either way.
                view.mineVirtualImage = VirtualGiftManager.getInstance().buildVirtualImage(view.getVirtualImageBean(), view.getVirtualCommonBean());
                if (!TextUtils.isEmpty(view.mineVirtualImage)) {
                    LivingLog.d("mineVirtualImage", "mineVirtualImage===" + view.mineVirtualImage);
                } else {
                    LivingLog.d("mineVirtualImage", "mineVirtualImage===是空的");
                }
            }
        }
        chain.proceed(request);
    }
}
