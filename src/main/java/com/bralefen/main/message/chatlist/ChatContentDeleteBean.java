package com.bralefen.main.message.chatlist;

/**
 * Posted on the event bus after messages or a recent conversation were deleted, so the message
 * list reloads.
 */
public class ChatContentDeleteBean {
}
