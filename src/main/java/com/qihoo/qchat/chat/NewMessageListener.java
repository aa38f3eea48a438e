package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Message;

import java.util.List;

/**
 * Told of newly received messages; registered for the kind of chat it wants (FilterType.Any gets
 * every kind).
 */
public interface NewMessageListener {

    enum FilterType {
        Any, Chat, Group, System
    }

    void onReceived(List<Message> msgs);
}
