package com.qihoo.qchat.agent;

/**
 * Posted on the app's event bus when a user logs in to the chat SDK.
 */
public class QChatLoginBean {
}
