package com.qihoo.qchat.model;

/**
 * Told when the chat SDK's connection fails or must be set up again (onError with the error
 * number and text); a QChatCallback, so the SDK's init check can answer it too.
 */
public abstract class QChatConnectErrorCallback extends QChatCallback<Object> {
}
