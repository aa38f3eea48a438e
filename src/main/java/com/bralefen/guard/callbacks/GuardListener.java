package com.bralefen.guard.callbacks;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;

/**
 * The page behind the guard occupy dialog: told when the user presses the dialog's action to take
 * the guard seat of the host.
 */
public interface GuardListener {

    /** host is the author whose guard seat is asked for; chatGift is the guard gift the dialog shows, or null. */
    void onOccupyClick(AuchorBean host, ChatGift chatGift);
}
