package com.bralefen.imchat.imchathelper;

import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.model.MessageChatEntry;
import com.engine.utils.JSONUtils;

/**
 * Gifts of private chats: reads the gift a message carries and sends a failed gift message again.
 */
public class ImGiftHelper {

    private static final ImGiftHelper INSTANCE = new ImGiftHelper();

    public static ImGiftHelper getInstance() {
        return INSTANCE;
    }

    /** The gift of a message's textjson (a gift model's JSON); null when unreadable. */
    public static GiftModel parse(String textJson) {
        if (TextUtils.isEmpty(textJson)) {
            return null;
        }
        try {
            return JSONUtils.fromJson(GiftModel.class, textJson);
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends the stored gift message of this row again. */
    public void resendGift(MessageChatEntry entry) {
        if (entry == null) {
            return;
        }
        ImApi.getInstance().markMessagePending(entry.msgId);
    }
}
