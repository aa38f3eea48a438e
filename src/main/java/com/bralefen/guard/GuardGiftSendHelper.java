/*
 * Sends a guard gift for a live room through a GiftSendManager and picks the payment path from the
 * gift price and the cached wallet balances. sendGift works out the price, applying the "price"
 * buff ratio when it applies, and stores it on gift.tempPay. It then sends with pay-from type 804,
 * shows an insufficient-balance tip, or sends with type 517. doSendGift normalizes the gift's
 * platform and adds repeat-send data before passing everything to the manager. One shared listener
 * shows a toast and refreshes the manager after each success or failure.
 */
package com.bralefen.guard;

import android.app.Activity;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.bean.NobleBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GiftSendManager;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;

import org.json.JSONException;
import org.json.JSONObject;

public class GuardGiftSendHelper {

    /**
     * Supplies the room context, read when sendGift runs; the activity is only used to show the
     * insufficient-balance tip.
     */
    public interface IGuardGiftSenderListener {

        Activity getActivity();

        String getLiveId();

        String getExtra();

        AuchorBean getAuthor();

    }

    private GiftSendManager sendManager=new GiftSendManager();
    /**
     * Success shows the response's data.deduct_toast and logs an event only when a data object is
     * present; the refresh runs either way so later sends see fresh manager state.
     */
    private GiftSendManager.OnSendListener sendListener=new GiftSendManager.OnSendListener() {
        @Override
        public void onSendSuccess(int i, ChatGift chatGift, GiftModel giftModel, long l, JSONObject jSONObject, int paySource, JSONObject gift) {
            JSONObject data = jSONObject.optJSONObject("data");
            if(data != null){
                String deductToast = data.optString("deduct_toast");
                ToastUtils.showToast(BaseApplication.getContext(), deductToast);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "live_gift_success");
            }
            if(sendManager!=null){
                sendManager.refresh();
            }
        }


        @Override
        public void onSendFailure(int code, GiftModel giftModel, int type, String giftName, JSONObject jSONObject, int bizCode) {
            ToastUtils.showToast(BaseApplication.getContext(), giftName);
            if(sendManager!=null){
                sendManager.refresh();
            }
        }

        // Feed and countdown callbacks are required by the interface but ignored here.
        @Override
        public void onSendFeed(int code, GiftModel giftModel, long res, JSONObject jSONObject, String sndGiftUid, BaseFocusFeed feed) {
        }

        @Override
        public void onTimeUpdate(long startCountTime, long endCountTime, long currentCountTime, long intervalTime) {
        }
    };


    public GuardGiftSendHelper(){
        // The listener is registered before the first refresh, so results from that refresh
        // already reach it.
        sendManager.setOnSendListener(sendListener);
        sendManager.refresh();
    }

    /**
     * 发送守护礼物
     */
    public void sendGift(GiftModel gift, IGuardGiftSenderListener listener, boolean paySource, String source){
        if(gift==null){
            return;
        }
        BuffGiftManager buf = BuffGiftManager.getInstance();
        long u_Amount = gift.amount;
        // gift.platform falls back to 1 when it does not parse as an int. The discounted price
        // is rounded up, e.g. amount 100 × 0.85 = 85, and amount 10 × 0.333 = 3.33, which becomes
        // 4.
        if (!BuffGiftManager.isBuffExcluded(NumberUtils.parseIntOr(gift.platform, 1), gift) && BuffGiftManager.getInstance().hasBuff("price")) {
            //有打折
            u_Amount = (long) Math.ceil(u_Amount * buf.getBuffRatio("price"));
        }

        // tempPay is written before the branches, so it holds the charged price even when only the
        // tip is shown.
        gift.tempPay=u_Amount;
        long num_wallet = MyWalletCache.getBalance();
        long num_limit = MyWalletCache.getLimitBalance();

        boolean await_result=isMeAuthorValid();

        // Branch order matters: a noble user whose price fits the limit balance pays with type 804
        // even if the wallet balance is lower, e.g. price 85, limit 100, wallet 50. Otherwise a
        // price above the wallet shows the tip, and the rest send with type 517. With a null
        // listener nothing is sent or shown.
        if (u_Amount <= num_limit && await_result) {
            if(listener!=null){
                doSendGift(gift, listener.getAuthor(), listener.getLiveId(), 804, listener.getExtra(), paySource, source);
            }
        } else if (u_Amount > num_wallet) {
            //余额不足
            if(listener!=null){
                sendManager.showTip(listener.getActivity(), R.string.a6h);
            }
        } else if (listener != null) {
            doSendGift(gift, listener.getAuthor(), listener.getLiveId(), 517, listener.getExtra(), paySource, source);
        }
    }

    private void doSendGift(GiftModel gift,
                            AuchorBean author,
                            String liveId,
                            int payFromType,
                            String extra,
                            boolean isPlayed,
                            String giftPage) {
        // A missing author or live id drops the send silently.
        if (author == null || liveId == null) {
            return;
        }
        int typePay = 1;
        // A platform that does not parse falls back to 1, and the normalized value is written back
        // to the gift, e.g. "abc" becomes "1".
        typePay = NumberUtils.parseIntOr(gift.platform, typePay);
        JSONObject json = new JSONObject();
        // Only repeat-capable gifts carry repeatId and repeatNum; other gifts send the JSON text
        // "{}".
        if (gift.isSupportRepeatSendGift()) {
            try {
                json.put("repeatId", sendManager.getRepeatId(author.uid, liveId));
                json.put("repeatNum", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        gift.platform = typePay + "";
        // paySource is passed on as isPlayed and source as giftPage; the constant 3 is passed
        // unchanged.
        sendManager.sendGift(gift, typePay, author, liveId, json.toString(), payFromType, extra, 3, isPlayed, giftPage);
    }


    /**
     * 是否有贵族资格
     */
    private boolean isMeAuthorValid() {
        // Builds a bean for the logged-in user with noble data from UserUtils when a noble id
        // exists; when logged out, null goes to isNoble.
        AuchorBean auchor = null;
        if (UserUtilsLite.isLogin()) {
            auchor = new AuchorMeBean();
            if (!TextUtils.isEmpty(UserUtils.getNobleId())) {
                NobleBean nobleBean = new NobleBean();
                nobleBean.id = UserUtils.getNobleId();
                nobleBean.mystery_online = UserUtils.getMysteryOnline();
                nobleBean.mystery_id = UserUtils.getMysteryId();
                auchor.noble = nobleBean;
            }
        }
        return AuthorBeanHelper.isNoble(auchor);
    }

}
