package com.bralefen.detail.refactor.livefeature.actionbar;

/**
 * The watch page's fast gifts, one manager for all rooms.
 */
public class FastGiftManager {
    public static final Companion Companion = new Companion();

    private static FastGiftManager instance;

    public static class Companion {
        public FastGiftManager getInstance() {
            if (instance == null) {
                instance = new FastGiftManager();
            }
            return instance;
        }
    }

    /** Told the room's fast gift; a reply for a room that is no longer shown is not valid. */
    public interface FastGiftRequestCallback {
        void onSuccess(FastGift fastGift);

        boolean isValid(String rid);
    }

    private FastGiftSendHelper sendHelper;

    /** Asks for the fast gift of the anchor's room (WALLET/FAST_GIFT); its "data" is the gift. */
    public void loadFastGift(String authorId, final String roomId, String from, final FastGiftRequestCallback callback) {
        com.bralefen.network.Request.JsonRequest request = new com.bralefen.network.Request.JsonRequest(
                com.bralefen.network.HttpConstant.WALLET.FAST_GIFT, new com.bralefen.network.Request.JsonRequestListener() {
            @Override
            public void onFailure(com.bralefen.network.HttpError e, int errno, String msg, org.json.JSONObject json) {
            }

            @Override
            public void onResponse(org.json.JSONObject json) {
                if (callback == null || !callback.isValid(roomId)) {
                    return;
                }
                org.json.JSONObject data = json == null ? null : json.optJSONObject("data");
                callback.onSuccess(data == null ? null : com.engine.utils.JSONUtils.fromJson(FastGift.class, data.toString()));
            }
        });
        request.addGetParameter("author_id", authorId);
        request.addGetParameter("relateid", roomId);
        request.addGetParameter("from", from);
        com.bralefen.network.HttpClient.executeAsync(request);
    }

    /** Sends the fast gift at its amount from the viewer's balance (or vouchers). */
    public void sendFastGift(final android.app.Activity activity, FastGift fastGift, String authorId, String relateId) {
        if (fastGift == null) {
            return;
        }
        if (sendHelper == null) {
            sendHelper = new FastGiftSendHelper();
        }
        sendHelper.sendFastGift(fastGift, fastGift.amount);
    }
}
