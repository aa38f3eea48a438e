package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Message;

/** Told when a message of a watched conversation was recalled (the recall message). */
public interface RecallMessageListener {
    void onRecallReceived(Message msg);
}
