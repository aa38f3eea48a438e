package com.qihoo.qchatkit.appintf.common;

/**
 * An app service that answers later: run starts it and it reports through mActionListener once.
 * isWorking is kept by {@link AppCommonHelper}, which runs one request of a kind at a time.
 */
public abstract class AppCommonAsyncAction extends AppCommonAction {
    public boolean isWorking;
    public AppCommonAsyncActionListener mActionListener;
}
