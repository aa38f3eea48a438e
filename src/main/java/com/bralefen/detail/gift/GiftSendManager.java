package com.bralefen.detail.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imgift.manager.ImChatGiftViewManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.WalletBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.qihoo.qchat.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends gifts for the gift bars (live room and IM chat) and tells one OnSendListener how each
 * send ended: success with the balance of the account that paid, failure with the server's code
 * and message. Pay type 909 pays from the beike balance, 804 from the vouchers, any other from
 * the wallet coins. The balances of a send's answer are kept in the wallet cache.
 */
public class GiftSendManager {

    /** Pay type of the beike balance. */
    public static final int PAY_BEIKE = 909;
    /** Pay type of the voucher balance. */
    public static final int PAY_VOUCHER = 804;

    public interface OnSendListener {
        /** The three balances after an account refresh: wallet coins, vouchers, beike. */
        default void onBalanceChanged(long walletBalance, long voucherBalance, long beiKeBalance) {
        }

        /**
         * subErrno is the pay type of the failed send (909 beike, 804 voucher); delNum is the
         * count the send carried (0 for one gift).
         */
        default void onSendFailure(int platform, GiftModel gift, int errorCode, String errorMsg, JSONObject results, int subErrno, int delNum) {
            onSendFailure(platform, gift, errorCode, errorMsg, results, subErrno);
        }

        /** The failure as a listener that ignores the count takes it. */
        default void onSendFailure(int platform, GiftModel gift, int errorCode, String errorMsg, JSONObject results, int subErrno) {
        }

        /** balance is the one of the account that paid (payType). */
        default void onSendSuccess(int platform, ChatGift chatGift, GiftModel gift, long balance, JSONObject result, int payType, JSONObject params, int amount) {
            onSendSuccess(platform, chatGift, gift, balance, result, payType, params);
        }

        /** The success as a listener that ignores the count takes it. */
        default void onSendSuccess(int platform, ChatGift chatGift, GiftModel gift, long balance, JSONObject result, int payType, JSONObject params) {
        }

        default void onSendVideoSuccess(int platform, GiftModel gift, long balance, JSONObject data, String feedId, BaseFocusFeed feed) {
            onSendFeed(platform, gift, balance, data, feedId, feed);
        }

        /** A feed (video) gift was sent: the listeners that name it so. */
        default void onSendFeed(int platform, GiftModel gift, long balance, JSONObject data, String feedId, BaseFocusFeed feed) {
        }

        /** The repeat countdown of a send run: its start, end and current times and its step. */
        default void onTimeUpdate(long startCountTime, long endCountTime, long currentCountTime, long intervalTime) {
        }

        default Context getContext() {
            return null;
        }
    }

    public interface OnBalanceListener {
        /** The user took a no-balance tip's recharge button. */
        default void onRecharge() {
        }
    }

    public interface OnSendGroupGiftListener {
        void onSendStart(Message message);

        void onSendSuccess(Message message);
    }

    /** Repeat ids whose run has been finished, so each is finished once. */
    public final HashMap<String, Boolean> repeatFinishMap = new HashMap<>();

    private OnSendListener sendListener;
    private OnBalanceListener balanceListener;
    private GiftEventSubject eventSubject;
    private GetLinkMembersListener linkMembersListener;
    private final List<HttpTask> tasks = new ArrayList<>();
    private final List<Dialog> dialogs = new ArrayList<>();

    private final MyWalletCache.GetMyWalletListener walletListener = new MyWalletCache.GetMyWalletListener() {
        @Override
        public void onWalletLoaded(WalletBean bean) {
            if (sendListener != null) {
                sendListener.onBalanceChanged(MyWalletCache.getBalance(), MyWalletCache.getVoucherBalance(), MyWalletCache.getBeiKeBalance());
            }
        }
    };

    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
        MyWalletCache.getInstance().registerListener(walletListener);
    }

    public void setOnBalanceListener(OnBalanceListener listener) {
        this.balanceListener = listener;
    }

    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
    }

    /** Asks the server for the wallet; the listener gets the balances in onBalanceChanged. */
    public void updateAccount() {
        MyWalletCache.getInstance().refresh();
    }

    /** The guard seat's name for updateAccount. */
    public void refresh() {
        updateAccount();
    }

    /** A tip that the wallet can't pay (messageRes), offering a recharge. */
    public void showTip(Activity activity, int messageRes) {
        showNoBalanceDialog(activity, messageRes);
    }

    /** A new id for a run of repeated sends to one receiver in one live. */
    public String getRepeatId(String receiverUid, String liveId) {
        return "@" + UserUtilsLite.getUserId() + receiverUid + liveId + System.currentTimeMillis()
                + (int) (Math.random() * 10000);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Number of receivers in a comma-separated uid list; empty entries don't count. */
    public static int countReceivers(String receiverUids) {
        if (TextUtils.isEmpty(receiverUids)) {
            return 0;
        }
        int count = 0;
        for (String uid : receiverUids.split(",")) {
            if (!TextUtils.isEmpty(uid.trim())) {
                count++;
            }
        }
        return count;
    }

    /** A gift to one receiver of a room or feed. */
    public void sendGift(GiftModel gift, int platform, AuchorBean receiver, String feedId, JSONObject params, int payType,
                         String tjdot, boolean isPlayed, String rewardExtra) {
        if (gift == null || receiver == null) {
            return;
        }
        SecurityPostJsonRequest request = buildRequest(gift, platform, receiver.uid, params, payType, 0,
                new SendResult(platform, gift, params, payType, 0, null, null));
        request.addSecurityPostParameter("feedid", feedId);
        request.addSecurityPostParameter("tjdot", tjdot);
        request.addSecurityPostParameter("played", isPlayed ? 1 : 0);
        request.addSecurityPostParameter("reward_extra", rewardExtra);
        execute(request);
    }

    /**
     * A gift to one receiver with its params as JSON text; from says where it was sent (3: the
     * guard seat) and giftPage the page of the panel.
     */
    public void sendGift(GiftModel gift, int platform, AuchorBean receiver, String feedId, String params, int payType,
                         String tjdot, int from, boolean isPlayed, String giftPage) {
        if (gift == null || receiver == null) {
            return;
        }
        JSONObject json = null;
        try {
            json = TextUtils.isEmpty(params) ? null : new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SecurityPostJsonRequest request = buildRequest(gift, platform, receiver.uid, json, payType, 0,
                new SendResult(platform, gift, json, payType, 0, null, null));
        request.addSecurityPostParameter("feedid", feedId);
        request.addSecurityPostParameter("tjdot", tjdot);
        request.addSecurityPostParameter("from", from);
        request.addSecurityPostParameter("played", isPlayed ? 1 : 0);
        request.addSecurityPostParameter("gift_page", giftPage);
        execute(request);
    }

    /**
     * A gift of a party room to the users picked in its author list (the receiver when none is
     * picked), with their seats.
     */
    public void sendProomGift(GiftModel gift, int platform, AuchorBean receiver, ProomGiftAuthorSelectData selectData, String feedId,
                              JSONObject params, int payType, String tjdot, boolean isPlayed, String rewardExtra) {
        if (gift == null) {
            return;
        }
        String receivers = selectData != null && selectData.getSelectCount() > 0 ? selectData.getSelectedUids()
                : receiver == null ? null : receiver.uid;
        if (TextUtils.isEmpty(receivers)) {
            return;
        }
        SecurityPostJsonRequest request = buildRequest(gift, platform, receivers, params, payType, 0,
                new SendResult(platform, gift, params, payType, 0, null, null));
        request.addSecurityPostParameter("feedid", feedId);
        if (selectData != null) {
            request.addSecurityPostParameter("positions", selectData.getSelectedPositions());
            request.addSecurityPostParameter("allmic", selectData.isSelectAll() ? 1 : 0);
        }
        request.addSecurityPostParameter("tjdot", tjdot);
        request.addSecurityPostParameter("played", isPlayed ? 1 : 0);
        request.addSecurityPostParameter("reward_extra", rewardExtra);
        execute(request);
    }

    /**
     * A gift of a multi-PK room to the authors picked (uids: every author of the room when
     * selectAll). With a link-members listener, the members of a linked room are added to the
     * authors the gift may go to.
     */
    public void sendMultipkGift(GiftModel gift, int platform, String feedId, JSONObject params, boolean selectAll, String uids,
                                MultipkGiftAuthorSelectData selectData, int payType, String tjdot, boolean isPlayed,
                                String rewardExtra, String receiverUids) {
        if (gift == null || TextUtils.isEmpty(uids)) {
            return;
        }
        SecurityPostJsonRequest request = buildRequest(gift, platform, uids, params, payType, 0,
                new SendResult(platform, gift, params, payType, 0, null, null));
        request.addSecurityPostParameter("feedid", feedId);
        request.addSecurityPostParameter("allmic", selectAll ? 1 : 0);
        if (selectData != null) {
            request.addSecurityPostParameter("link_room_id", selectData.getLinkRoomId());
            if (linkMembersListener != null && selectData.getAuthorArray() != null) {
                ArrayList<MultipkGiftAuthorViewManager.PKMember> members = new ArrayList<>(selectData.getAuthorArray());
                selectData.setAuthorArray(linkMembersListener.getLinkMembers(members));
            }
        }
        request.addSecurityPostParameter("tjdot", tjdot);
        request.addSecurityPostParameter("played", isPlayed ? 1 : 0);
        request.addSecurityPostParameter("reward_extra", rewardExtra);
        execute(request);
    }

    /**
     * A gift in a PK: to the authors picked when the PK has several (selectAll, uids), else to the
     * PK's sponsor side the bar picked, with the PK's id.
     */
    public void sendPkGift(GiftModel gift, int platform, String feedId, JSONObject params, String pkId, AuchorBean liveAuthor,
                           LinkPkGetPkInfoBean pkInfo, boolean official, String sponsor, int payType, String tjdot,
                           boolean isPlayed, String rewardExtra, boolean selectAll, String uids, String receiverUids) {
        if (gift == null || TextUtils.isEmpty(pkId)) {
            return;
        }
        String receivers = !TextUtils.isEmpty(uids) ? uids : receiverUids;
        if (TextUtils.isEmpty(receivers) && liveAuthor != null) {
            receivers = liveAuthor.uid;
        }
        SecurityPostJsonRequest request = buildRequest(gift, platform, receivers, params, payType, 0,
                new SendResult(platform, gift, params, payType, 0, null, null));
        request.addSecurityPostParameter("feedid", feedId);
        request.addSecurityPostParameter("link_pk_id", pkId);
        request.addSecurityPostParameter("sponsor", sponsor);
        request.addSecurityPostParameter("is_official", official ? 1 : 0);
        request.addSecurityPostParameter("allmic", selectAll ? 1 : 0);
        request.addSecurityPostParameter("tjdot", tjdot);
        request.addSecurityPostParameter("played", isPlayed ? 1 : 0);
        request.addSecurityPostParameter("reward_extra", rewardExtra);
        execute(request);
    }

    /** A gift to the author of a video feed; its success reaches onSendVideoSuccess. */
    public void sendFeedGift(final GiftModel gift, final int platform, AuchorBean receiver, final String feedId, String params,
                             String tjdot, final BaseFocusFeed feed) {
        if (gift == null || receiver == null) {
            return;
        }
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(HttpConstant.WALLET.SEND_GIFT, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                long balance = keepBalances(data, 0);
                if (sendListener != null) {
                    sendListener.onSendVideoSuccess(platform, gift, balance, data, feedId, feed);
                }
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject result) {
                if (sendListener != null) {
                    sendListener.onSendFailure(platform, gift, errno, msg, result, 0, 0);
                }
            }
        });
        request.addSecurityPostParameter("uid", UserUtilsLite.getUserId());
        request.addSecurityPostParameter("giftid", gift.giftid);
        request.addSecurityPostParameter("platform", platform);
        request.addSecurityPostParameter("receivers", receiver.uid);
        request.addSecurityPostParameter("feedid", feedId);
        request.addSecurityPostParameter("params", params == null ? "" : params);
        request.addSecurityPostParameter("tjdot", tjdot);
        execute(request);
    }

    /** Asked for the members of a linked room when a multi-PK gift goes out. */
    public void setGetLinkMembersListener(GetLinkMembersListener listener) {
        this.linkMembersListener = listener;
    }

    /** The old panel's pay choice as a pay type: beike (909), wallet coins (0) or vouchers (804). */
    private static int payTypeOf(boolean walletPay, boolean beanPay) {
        return beanPay ? PAY_BEIKE : walletPay ? 0 : PAY_VOUCHER;
    }

    private static JSONObject toJson(String params) {
        try {
            return TextUtils.isEmpty(params) ? null : new JSONObject(params);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The old panel's send of one gift to the picked anchor of a room (tjdot: the room's source). */
    public void sendGift(GiftModel gift, int platform, AuchorBean receiver, String feedId, JSONObject params,
                         boolean walletPay, String tjdot, boolean beanPay) {
        sendGift(gift, platform, receiver, feedId, params, payTypeOf(walletPay, beanPay), tjdot, false, "");
    }

    /** An interactive gift (one with a cooldown) of the old panel. */
    public void sendInteractiveGift(GiftModel gift, int platform, AuchorBean receiver, String feedId, String params,
                                    boolean walletPay, boolean beanPay) {
        sendGift(gift, platform, receiver, feedId, toJson(params), payTypeOf(walletPay, beanPay), "", false, "");
    }

    /** A step of the old panel's preset-count repeat run in a room (feedId), with the run's sponsor. */
    public void sendRepeatGift(GiftModel gift, int platform, String feedId, String params, String repeatId,
                               GiftCustomRepeatBean customRepeat, long price, String sponsor, boolean walletPay,
                               boolean beanPay, String tjdot) {
        if (gift == null) {
            return;
        }
        JSONObject json = toJson(params);
        int payType = payTypeOf(walletPay, beanPay);
        long amount = customRepeat == null ? price : price * customRepeat.number;
        SecurityPostJsonRequest request = buildRequest(gift, platform, "", json, payType, amount,
                new SendResult(platform, gift, json, payType, (int) amount, null, null));
        request.addSecurityPostParameter("feedid", feedId);
        request.addSecurityPostParameter("repeat_id", repeatId);
        request.addSecurityPostParameter("sponsor", sponsor);
        request.addSecurityPostParameter("tjdot", tjdot);
        execute(request);
    }

    /** A sunshine gift (paid with sunshine, not coins) of the old panel. */
    public void sendSunGift(GiftModel gift, int platform, AuchorBean receiver, String feedId, String params) {
        sendGift(gift, platform, receiver, feedId, toJson(params), 0, "", false, "");
    }

    /** A private gift with a message (and the content it points at) of the old panel. */
    public void sendMessageGift(GiftModel gift, int platform, AuchorBean receiver, String feedId, String params,
                                String contentUrl, String message) {
        if (gift == null || receiver == null) {
            return;
        }
        JSONObject json = toJson(params);
        SecurityPostJsonRequest request = buildRequest(gift, platform, receiver.uid, json, 0, 0,
                new SendResult(platform, gift, json, 0, 0, null, null));
        request.addSecurityPostParameter("feedid", feedId);
        request.addSecurityPostParameter("content_url", contentUrl);
        request.addSecurityPostParameter("message", message);
        execute(request);
    }

    /** A welfare (free bag) gift of the old panel. */
    public void sendWelfareGift(GiftModel gift, int platform, AuchorBean receiver, String feedId, String params, String tjdot) {
        sendGift(gift, platform, receiver, feedId, toJson(params), 0, tjdot, false, "");
    }

    /** A gift in an IM chat to the receivers of the comma-separated uid list, paid by the current method. */
    public void sendImGift(GiftModel gift, String receiverUids, JSONObject params, long amount) {
        if (gift == null) {
            return;
        }
        int platform = platformOf(gift);
        execute(buildRequest(gift, platform, receiverUids, params, 0, amount,
                new SendResult(platform, gift, params, 0, (int) amount, null, null)));
    }

    /**
     * An IM activity gift to the receiver, sent as an IM gift: the listener hears of the answer
     * after the send listener (success closes the activity dialog).
     */
    public void sendActivityGift(GiftModel gift, String receiverUid, JSONObject params, long amount,
                                 final ImChatGiftViewManager.OnImActivityGiftSendListener listener) {
        if (gift == null) {
            return;
        }
        int platform = platformOf(gift);
        final SendResult result = new SendResult(platform, gift, params, 0, (int) amount, null, null);
        execute(buildRequest(gift, platform, receiverUid, params, 0, amount, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject answer) {
                result.onResponse(answer);
                if (listener != null) {
                    listener.onSendSuccessDismiss();
                }
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject answer) {
                result.onFailure(e, errno, msg, answer);
                if (listener != null) {
                    listener.onSendFailed();
                }
            }
        }));
    }

    /** A gift in a group chat: the listener hears of the message before the send and after its success. */
    public void sendGroupGift(OnSendGroupGiftListener listener, GiftModel gift, Message message, String receiverUid, JSONObject params, int amount) {
        if (gift == null) {
            return;
        }
        if (listener != null) {
            listener.onSendStart(message);
        }
        int platform = platformOf(gift);
        execute(buildRequest(gift, platform, receiverUid, params, 0, amount,
                new SendResult(platform, gift, params, 0, amount, listener, message)));
    }

    /** Ends the repeat run of repeatId on the server. */
    public void finishRepeat(String repeatId) {
        if (TextUtils.isEmpty(repeatId)) {
            return;
        }
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(HttpConstant.WALLET.SEND_GIFT_REPEAT_END, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError e, int errno, String msg, JSONObject jsonObject) {
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
            }
        });
        request.addSecurityPostParameter("uid", UserUtilsLite.getUserId());
        request.addSecurityPostParameter("repeatId", repeatId);
        execute(request);
    }

    public void showNoBalanceDialog(Context context, int messageRes) {
        showRechargeDialog(context, messageRes, true);
    }

    public void showNoBeiKeDialog(Context context, int messageRes) {
        showRechargeDialog(context, messageRes, false);
    }

    public void showNoVoucherDialog(Context context) {
        showRechargeDialog(context, R.string.gift_no_enough_voucher, false);
    }

    /** A tip with the message; with recharge its OK button opens the payment sheet. */
    public void showRechargeDialog(Context context, int messageRes, boolean recharge) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        final Context host = context;
        TipDialogBuilder builder = TipDialogBuilder.create(context)
                .setMessage(context.getString(messageRes));
        if (recharge) {
            builder.setOkText(context.getString(R.string.gift_go_recharge))
                    .setCancelText(context.getString(R.string.gift_send_cancel))
                    .setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void onCLickOk() {
                            if (balanceListener != null) {
                                balanceListener.onRecharge();
                            }
                            PaymentDialogActivity.start(host);
                        }

                        @Override
                        public void Trigger(Object obj) {
                        }
                    });
        }
        Dialog dialog = builder.build();
        dialogs.add(dialog);
        dialog.show();
    }

    public void dismissAllDialog() {
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
    }

    /** Cancels the sends under way and drops the listeners. */
    public void release() {
        for (HttpTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
        dismissAllDialog();
        MyWalletCache.getInstance().unregisterListener(walletListener);
        sendListener = null;
        balanceListener = null;
        eventSubject = null;
    }

    private static int platformOf(GiftModel gift) {
        try {
            return Integer.parseInt(gift.platform);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private SecurityPostJsonRequest buildRequest(GiftModel gift, int platform, String receiverUids, JSONObject params,
                                                 int payType, long amount, JsonRequestListener listener) {
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(HttpConstant.WALLET.SEND_GIFT, listener);
        request.addSecurityPostParameter("uid", UserUtilsLite.getUserId());
        request.addSecurityPostParameter("giftid", gift.giftid);
        request.addSecurityPostParameter("platform", platform);
        request.addSecurityPostParameter("receivers", receiverUids);
        request.addSecurityPostParameter("pay_type", payType);
        request.addSecurityPostParameter("amount", amount);
        request.addSecurityPostParameter("params", params == null ? "" : params.toString());
        return request;
    }

    private void execute(SecurityPostJsonRequest request) {
        HttpTask task = HttpClient.executeAsync(request);
        if (task != null) {
            tasks.add(task);
        }
    }

    /**
     * Keeps the balances of a send's answer ("data"."account", as in the wallet answer) and
     * returns the one of the account that paid.
     */
    private static long keepBalances(JSONObject data, int payType) {
        JSONObject account = data == null ? null : data.optJSONObject("account");
        if (account == null) {
            return payType == PAY_BEIKE ? MyWalletCache.getBeiKeBalance()
                    : payType == PAY_VOUCHER ? MyWalletCache.getVoucherBalance() : MyWalletCache.getBalance();
        }
        String uid = UserUtilsLite.getUserId();
        long balance = account.optLong("balance", MyWalletCache.getBalance());
        long voucher = account.optLong("voucher_balance", MyWalletCache.getVoucherBalance());
        long beike = account.optLong("beike_balance", MyWalletCache.getBeiKeBalance());
        WalletManager.setBalance(uid, balance);
        WalletManager.setVoucherBalance(uid, voucher);
        WalletManager.setBeikeBalance(uid, beike);
        return payType == PAY_BEIKE ? beike : payType == PAY_VOUCHER ? voucher : balance;
    }

    /** The answer of one send, handed to the send listener (and a group send's listener). */
    private class SendResult implements JsonRequestListener {
        private final int platform;
        private final GiftModel gift;
        private final JSONObject params;
        private final int payType;
        private final int amount;
        private final OnSendGroupGiftListener groupListener;
        private final Message message;

        SendResult(int platform, GiftModel gift, JSONObject params, int payType, int amount,
                   OnSendGroupGiftListener groupListener, Message message) {
            this.platform = platform;
            this.gift = gift;
            this.params = params;
            this.payType = payType;
            this.amount = amount;
            this.groupListener = groupListener;
            this.message = message;
        }

        @Override
        public void onResponse(JSONObject result) {
            JSONObject data = result == null ? null : result.optJSONObject("data");
            long balance = keepBalances(data, payType);
            JSONObject chat = data == null ? null : data.optJSONObject("chat_gift");
            ChatGift chatGift = chat == null ? null : ChatGift.createChatGift(chat);
            if (groupListener != null) {
                groupListener.onSendSuccess(message);
            }
            if (sendListener != null) {
                sendListener.onSendSuccess(platform, chatGift, gift, balance, result, payType, params, amount);
            }
        }

        @Override
        public void onFailure(HttpError e, int errno, String msg, JSONObject result) {
            if (sendListener != null) {
                sendListener.onSendFailure(platform, gift, errno, msg, result, payType, amount);
            }
        }
    }
}
