package com.qihoo.qchat.model;

/**
 * Common type of the body of a chat-SDK message (text, picture, audio, card, ...); each kind of
 * body is its own subclass with its own fields, and callers cast to the kind that the message's
 * type names.
 */
public abstract class MessageBody {
}
