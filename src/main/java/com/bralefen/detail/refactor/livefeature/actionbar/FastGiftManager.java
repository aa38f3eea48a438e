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

    /** Hands a fast-gift answer to the room that asked; a room that has been left is not told. */
    public interface FastGiftRequestCallback {
        void onSuccess(@androidx.annotation.Nullable FastGift fastGiftBean);

        /** The game room answers under this name. */
        default boolean isValid(String rid) {
            return true;
        }

        default boolean isSameRoom(String id) {
            return isValid(id);
        }
    }

    /**
     * The game room asks for its anchor's fast gift under this name, with the same arguments as
     * the live room's request (its party room id is empty: a game room is none).
     */
    public void loadFastGift(String authorId, final String roomId, String proomId, final FastGiftRequestCallback callback) {
        requestFastGift(authorId, roomId, proomId, callback);
    }

    /** Asks for the room's fast gift (the bar's one-tap gift) and hands it to the callback. */
    public void requestFastGift(String uid, final String roomId, String proomId, final FastGiftRequestCallback callback) {
        com.bralefen.network.Request.JsonRequest request = new com.bralefen.network.Request.JsonRequest(
                com.bralefen.network.HttpConstant.WALLET.FAST_GIFT, new com.bralefen.network.Request.JsonRequestListener() {
            @Override
            public void onFailure(com.bralefen.network.HttpError e, int errno, String msg, org.json.JSONObject jsonObject) {
            }

            @Override
            public void onResponse(org.json.JSONObject jsonObject) {
                if (callback == null || !callback.isSameRoom(roomId) || jsonObject == null) {
                    return;
                }
                org.json.JSONObject data = jsonObject.optJSONObject("data");
                callback.onSuccess(data == null ? null : com.engine.utils.JSONUtils.fromJson(FastGift.class, data.toString()));
            }
        });
        request.addGetParameter("uid", uid);
        request.addGetParameter("liveid", roomId);
        if (proomId != null) {
            request.addGetParameter("proomid", proomId);
        }
        com.bralefen.network.HttpClient.executeAsync(request);
    }

    /** The game room sends the fast gift under this name. */
    public void sendFastGift(final android.app.Activity activity, FastGift fastGift, String authorId, String relateId) {
        sendGift(activity, fastGift, authorId, relateId);
    }

    /** Sends the fast gift to the anchor from the room (the bar's one-tap gift). */
    public void sendGift(final android.app.Activity activity, FastGift fastGift, final String authorUid, final String relateId) {
        if (activity == null || fastGift == null) {
            return;
        }
        final FastGiftSendHelper helper = new FastGiftSendHelper();
        helper.setListener(new IFastSendListener() {
            @Override
            public android.content.Context getContext() {
                return activity;
            }

            @Override
            public com.bralefen.bean.AuchorBean getAuthor() {
                com.bralefen.bean.AuchorBean author = new com.bralefen.bean.AuchorBean();
                author.uid = authorUid;
                return author;
            }

            @Override
            public String getFromId() {
                return relateId;
            }

            @Override
            public String getExtra() {
                return null;
            }

            @Override
            public void onGiftSent(String icon, int size) {
                helper.release();
            }
        });
        helper.sendFastGift(fastGift, fastGift.amount);
    }
}
