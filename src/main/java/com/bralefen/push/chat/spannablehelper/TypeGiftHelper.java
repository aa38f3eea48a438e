package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;

/**
 * Gift lines of the room chat. createGift turns a shared-earnings message into the gift line it
 * stands for: a gift (type 30) from the sharing user to the room's author. (Written from another
 * list with what the live room's earning flow needs.)
 */
public class TypeGiftHelper {

    /** The sender, then the message's words or else the gift's name. */
    public SpannableStringBuilder buildGiftText(ChatGift chat) {
        String text = chat.text;
        if ((text == null || text.isEmpty()) && chat.mGiftBean != null) {
            text = chat.mGiftBean.giftname;
        }
        return ChatSpannableHelper.buildUserText(chat.mAuthorBean, text);
    }

    public static ChatGift createGift(AuchorBean sender, AuchorBean receiver) {
        ChatGift gift = new ChatGift();
        gift.type = 30;
        gift.mAuthorBean = sender;
        gift.mReceiver = receiver;
        gift.receiverid = receiver == null ? null : receiver.uid;
        gift.senderid = sender == null ? null : sender.uid;
        gift.time = System.currentTimeMillis();
        return gift;
    }
}
