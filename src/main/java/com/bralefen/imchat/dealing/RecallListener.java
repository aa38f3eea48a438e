package com.bralefen.imchat.dealing;

import com.bralefen.imchat.bean.MessageBean;

/**
 * Told by ImDealing how the recall of a sent message ended.
 */
public interface RecallListener {
    void onRecallSuccess(MessageBean msg);

    void onRecallFailed(MessageBean msg, String errmsg);
}
