/*
 * Last send step: it picks a sending path from the send type and the gift model's kind, and never
 * calls chain.proceed. Each path builds parameters through GiftRepeatHelper and returns without
 * sending when they are null. Repeat-send types are checked first. Then ordinary gifts split into
 * interactive gifts with a cool-down, private sends and plain sends. Sun and welfare gifts follow,
 * and any other kind of model is not sent.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.PaymentMethod;

import org.json.JSONObject;

public class SendToServerInterceptor implements GiftSendInterceptor {
    private GiftRepeatHelper repeatHelper;

    SendToServerInterceptor(GiftRepeatHelper helper) {
        repeatHelper = helper;
    }

    @Override
    public void intercept(GiftSendRequestChain chain) {
        GiftSendRequest request = chain.request;
        GiftView view = request.giftView;
        GiftCustomRepeatBean bean = request.customRepeatBean;

        // Runs before the gift-kind checks, so a repeat-send type goes down the repeat path
        // whatever the model is.
        if (GiftBaseCache.isRepeatSend(view.sendType)) {
            sendRepeatGift(request);
        } else if (view.selection.giftModel.isGift()) {
            if (view.selection.giftModel.isInteractive()) { //互动
                //判断互动时间
                Long sendTime = view.coolingEndTimes.get(view.selection.giftModel.giftid);
                if (sendTime != null && sendTime > System.currentTimeMillis()) {
                    String xtoast = view.selection.giftModel.getCoolingToast();
                    String toast = TextUtils.isEmpty(xtoast) ? StringUtils.getString(R.string.gift_rest_for_aunchor) : xtoast;
                    ToastUtils.showToast(BaseApplication.getContext(), toast);
                    return;
                }

                int time = view.selection.giftModel.getCoolingTime();
                if (time > 0) {
                    // Stores the end of the new cool-down. For example, a cooling time of 30
                    // seconds stores now plus 30000 ms. A time of 0 or less stores nothing.
                    view.coolingEndTimes.put(view.selection.giftModel.giftid, System.currentTimeMillis() + time * 1000);
                }
                sendCoolingGift(request);

            } else if (GiftBaseCache.isPrivateSend(view.sendType)) {
                if (shouldSkip(request)) {
                    return;
                }
                // A private send carries an empty content URL plus the view's message text.
                sendWithMessage(request, "");
            } else {
                sendToServer(request);
            }
        } else if (view.selection.giftModel.isSunGift()) { //阳光
            sendSunGift(request);

        } else if (view.selection.giftModel.isWelfare()) { //福利
            sendWelfareGift(request);
        }

    }

    private void sendToServer(GiftSendRequest request) {
        JSONObject sendParams = repeatHelper.buildSendParams(request);
        if (sendParams == null) return;
        // Unlike the other paths, it passes the JSONObject itself rather than its string form.
        request.giftView.giftSender.sendGift(request.giftView.selection.giftModel,
                request.giftView.sendType, request.giftView.selectedAuchor,
                request.giftView.liveId, sendParams,
                PaymentMethod.isWalletPay(),
                request.giftView.liveSource, PaymentMethod.isBeanPay());
    }

    private void sendCoolingGift(GiftSendRequest request) {
        // Interactive gifts are sent only when the view allows interaction; otherwise a toast is
        // shown.
        if (request.giftView.canInteract) {
            JSONObject sendParams = repeatHelper.buildSendParams(request);
            if (sendParams == null) return;

            request.giftView.giftSender.sendInteractiveGift(request.giftView.selection.giftModel,
                    request.giftView.sendType, request.giftView.selectedAuchor,
                    request.giftView.liveId, sendParams.toString(),
                    PaymentMethod.isWalletPay(),
                    PaymentMethod.isBeanPay());
        } else {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_cant_aunchor));
        }
    }

    private void sendRepeatGift(GiftSendRequest request) {
        JSONObject sendParams = repeatHelper.buildSendParams(request);
        if (sendParams == null) return;

        // A repeat send goes out only when custom repeat data and a repeat id exist. Otherwise the
        // method ends without sending and without a toast.
        if (request.giftView.customRepeatBean != null &&
                !TextUtils.isEmpty(request.giftView.repeatInfo.repeatId) && request.giftView.repeatInfo != null) {
            if (request.giftView.selection.giftModel.canSendPKFreeGift()) {
                // For a PK free gift sent for free, progress is reset, and the send button is then
                // enabled only if the model still allows a free send.
                if (request.giftView.pkFreeSend) {
                    request.giftView.selection.giftModel.resetPKFreeProgress();
                    request.giftView.sendBar.setSendEnabled(request.giftView.selection.giftModel.canSendPKFreeGift());
                }
            }
            request.giftView.giftSender.sendRepeatGift(request.giftView.selection.giftModel,
                    request.giftView.sendType, request.giftView.liveId,
                    sendParams.toString(),
                    request.giftView.repeatInfo.repeatId,
                    request.giftView.customRepeatBean,
                    request.giftView.getGiftPrice(),
                    request.giftView.repeatInfo.getSponsor(),
                    PaymentMethod.isWalletPay(),
                    PaymentMethod.isBeanPay(),
                    request.giftView.liveSource);

        }
    }


    private void sendSunGift(GiftSendRequest request) {
        JSONObject sendParams = repeatHelper.buildSendParams(request);
        if (sendParams == null) return;
        //阳光
        request.giftView.giftSender.sendSunGift(request.giftView.selection.giftModel,
                19, request.giftView.selectedAuchor,
                request.giftView.liveId, sendParams.toString());
    }

    private boolean shouldSkip(GiftSendRequest request) {
        return false;
    }

    /**
     * The message sent is the view's message field, and contentUrl is passed as given.
     */
    private void sendWithMessage(GiftSendRequest request, String contentUrl) {
        JSONObject sendParams = repeatHelper.buildSendParams(request);
        if (sendParams == null) return;

        request.giftView.giftSender.sendMessageGift(request.giftView.selection.giftModel,
                request.giftView.sendType, request.giftView.selectedAuchor,
                request.giftView.liveId, sendParams.toString(), contentUrl, request.giftView.message);
    }

    private void sendWelfareGift(GiftSendRequest request) {
        JSONObject sendParams = repeatHelper.buildSendParams(request);
        if (sendParams == null) return;
        //福利
        request.giftView.giftSender.sendWelfareGift(request.giftView.selection.giftModel,
                19, request.giftView.selectedAuchor,
                request.giftView.liveId, sendParams.toString(), request.giftView.liveSource);
    }
}
