package com.bralefen.h5plugin;

/** A panel that tells an H5 page's observer when it shows and when it goes (the gift panel's "gift"). */
public interface PopupViewObservable {

    void setPopupViewObserver(PopupViewObserver observer);
}
