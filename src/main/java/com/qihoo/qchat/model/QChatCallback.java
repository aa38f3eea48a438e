package com.qihoo.qchat.model;

/**
 * Result of an asynchronous chat-SDK call: onSuccess with the result, or onError with the error
 * number and message. Either may be left out by a caller that does not need it.
 */
public abstract class QChatCallback<T> {

    public void onSuccess(T data) {
    }

    public void onError(int errno, String errmsg) {
    }
}
