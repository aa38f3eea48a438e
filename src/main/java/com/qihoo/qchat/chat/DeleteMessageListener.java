package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Message;

/** Told when a message of a watched conversation was taken down (for example by a video check). */
public interface DeleteMessageListener {
    void onDeleteReceived(Message msg);
}
