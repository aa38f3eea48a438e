package com.bralefen.h5plugin;

/**
 * Told when a native popup of the live room (the gift panel, a dialog) is shown or dismissed, so
 * that the H5 plugins can make room for it. The argument names the popup, e.g. "gift".
 */
public interface PopupViewObserver {

    void onPopupShow(String jsStr);

    void onPopupDismiss(String jsStr);
}
