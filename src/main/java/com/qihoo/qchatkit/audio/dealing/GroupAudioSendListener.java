package com.qihoo.qchatkit.audio.dealing;

import com.qihoo.qchat.model.Message;

/**
 * Told when the upload of a group voice message ended (sent on, or failed with a reason).
 */
public interface GroupAudioSendListener {
    void onSendSuccess(Message msg);

    void onSendFailed(Message msg, String errorMsg);
}
