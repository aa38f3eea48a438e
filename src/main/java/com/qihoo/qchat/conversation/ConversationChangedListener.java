package com.qihoo.qchat.conversation;

/**
 * Told when a conversation of the chat SDK changed: cid names it, null means several or all
 * conversations changed at once.
 */
public interface ConversationChangedListener {
    void onChanged(Long cid);
}
