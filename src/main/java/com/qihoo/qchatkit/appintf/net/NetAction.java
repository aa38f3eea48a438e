package com.qihoo.qchatkit.appintf.net;

/**
 * A network request of one kind that the app registers with {@link AsyncNetHelper}. request
 * starts it with the caller's parameters and must end by calling exactly one method of
 * mActionListener; isWorking is kept by the helper, which runs one request of a kind at a time.
 */
public abstract class NetAction {
    public boolean isWorking;
    public NetActionListener mActionListener;

    public abstract void request(String... params);
}
