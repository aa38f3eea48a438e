package com.bralefen.virtualimage.listener;

/** Told how saving a virtual image's pictures ended: done, or failed with the failure's type. */
public interface IVirtualSaveStateListener {
    void onSuccess();

    void onFailed(int type);
}
