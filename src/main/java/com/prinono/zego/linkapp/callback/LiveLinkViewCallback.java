/*
 * Events driving a link panel through preparation, failure, application and refresh to a state
 * mode.
 */
package com.prinono.zego.linkapp.callback;

public interface LiveLinkViewCallback {
    void onPrepareLink();
    void onPrepareFailed();
    void onPrepareSuccess(int isApplied, String mLinkid);
    void onLinkDisabled();
    void onLinkApplySuccess();
    void refresh(int mode);
}
