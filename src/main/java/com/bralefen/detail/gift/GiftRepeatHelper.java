/*
 * Builds the JSON parameters for one gift send and keeps the combo state in
 * request.giftView.mRepeatInfo (repeatNum, repeatId, lastSendTime). A custom repeat with a count
 * above one starts a fresh combo with its own payload. Otherwise a send within REPEAT_WINDOW_MS of
 * the last one continues the combo, and any other send starts a new one. A send that comes sooner
 * than mRepeatMinInterval seconds after the last is rejected by returning null, and its increment
 * is undone.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 礼物连发逻辑
 */
public class GiftRepeatHelper {

    // 连击事件间隔允许的最大ms数
    public static final int REPEAT_WINDOW_MS = 10000;

    /**
     * Counts repeats in the current combo; it is used only to space out the too-fast toast and
     * goes back to zero whenever a new repeatId is made.
     */
    private int repeatCount = 0;

    /**
     * 组装连击参数
     *
     * @return 如果本次点击没有参数, 意味着不能发
     */
    JSONObject buildSendParams(GiftSendRequest request) {
        JSONObject param = new JSONObject();
        try {
            // Gifts that do not support repeat sending skip combo handling and get only the room
            // and virtual-image fields.
            if (request.giftView.mRepeatInfo.gift.isSupportRepeatSendGift()) {
                if (request.customRepeatBean != null && request.customRepeatBean.number > 1) {
                    request.giftView.mRepeatInfo.repeatNum = 1;
                    request.giftView.mRepeatInfo.repeatId = generateRepeatId(request.giftView.mToken, request.giftView.mGiftId);
                    repeatCount = 0;

                    param.put("repeatId", request.giftView.mRepeatInfo.repeatId);
                    param.put("repeatNum", request.giftView.mRepeatInfo.repeatNum);
                    param.put("customRepeat", request.customRepeatBean.toJsonObject());

                    // specific send gift with number
                    EventAgentWrapper.giftRepeatSend(BaseApplication.getContext(), request.customRepeatBean.type, request.customRepeatBean.number);

                    request.giftView.setRepeatEnabled(false);
                } else {
                    long repeatInterval = System.currentTimeMillis() - request.giftView.mRepeatInfo.lastSendTime;
                    // PK-free gifts never continue a combo, so each send starts a new repeatId.
                    if (repeatInterval <= REPEAT_WINDOW_MS && !request.giftView.mRepeatInfo.gift.isPKFreeGift()) {
                        // is repeat
                        ++request.giftView.mRepeatInfo.repeatNum;
                        repeatCount++;
                    } else {
                        request.giftView.mRepeatInfo.repeatNum = 1;
                        request.giftView.mRepeatInfo.repeatId = generateRepeatId(request.giftView.mToken, request.giftView.mGiftId);
                        repeatCount = 0;
                    }

                    param.put("repeatId", request.giftView.mRepeatInfo.repeatId);
                    param.put("repeatNum", request.giftView.mRepeatInfo.repeatNum);

                    if (request.giftView.mRepeatInfo.gift.isPKFreeGift() || GiftBaseCache.isVideoPlatform(request.giftView.platform)) {
                        request.giftView.setRepeatEnabled(false);
                    } else {
                        request.giftView.setRepeatEnabled(true);
                    }
                    // Example: with mRepeatMinInterval 0.5, a click 300 ms after the last send is
                    // rejected. repeatNum goes back down, and lastSendTime is left as it was, so
                    // the next click is measured from the last accepted send.
                    if (repeatInterval < (long) (request.giftView.mRepeatMinInterval * 1000)) {
                        // The toast shows when repeatCount is 1, 21, 41 and so on. A rejected
                        // click that starts a new combo has repeatCount 0 and shows none.
                        if (repeatCount % 20 == 1) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gift_send_too_fast));
                        }
                        if (request.giftView.mRepeatInfo.repeatNum > 1) {
                            --request.giftView.mRepeatInfo.repeatNum;
                        }
                        return null;
                    }
                    request.giftView.mRepeatInfo.lastSendTime = System.currentTimeMillis();
                }
            }
            LivingLog.debug("GiftViewProomid", "GiftRepeatHelper----11111---checkRepeatGift---mProomid===" + request.giftView.mProomid);
            if (!TextUtils.isEmpty(request.giftView.mProomid)) {
                param.put("proomid", request.giftView.mProomid);
            }
            if (null != request.giftView.selectedGift && request.giftView.selectedGift.isVirtualGift() && !TextUtils.isEmpty(request.giftView.mineVirtualImage)) {
                param.put("virtualimage", request.giftView.mineVirtualImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Joins "@", the user id, token, giftId, the current millis and four random digits from 0 to
     * 9, so two combos started in the same millisecond can still differ.
     */
    static String generateRepeatId(String token, String giftId) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            builder.append((int) (Math.random() * 10));
        }
        token = "@" + UserUtils.getUserId() + token + giftId + System.currentTimeMillis() + builder.toString();
        return token;
    }
}
