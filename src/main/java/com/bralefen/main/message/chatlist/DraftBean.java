package com.bralefen.main.message.chatlist;

/**
 * Posted on the event bus after a draft was saved or a conversation's summary was rewritten, so
 * the message list reloads.
 */
public class DraftBean {
}
