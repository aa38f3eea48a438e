/*
 * Actions a link panel asks its owner to take: dismiss, apply, quit or abandon.
 */
package com.prinono.zego.linkapp.callback;

public interface LinkCallback {
    void dismissDialog();

    void applyToLink();

    void quitLiveLink();

    void abandonLiveLink();
}
