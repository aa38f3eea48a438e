package com.bralefen.detail.refactor.livefeature.recorder;

import android.view.View;

/**
 * What the room does for its RecorderGroup: close the recorder, take a snapshot of the room for
 * the clip, and learn when recording starts and stops, when the recorder shows or hides, and when
 * a clip is finished or reset.
 */
public interface RecorderGroupListener {
    void onClose();

    void onReset();

    void onRecordStateChanged(boolean recordState);

    View getContainerView();

    void onShowChanged(boolean show);

    void onFinish();

    void snapshot();
    // Called by the legacy room (LiveBase) under these names.
    default void onRecordStart() { }
    default void onRecordStop() { }
    default android.view.View getOverlayAnchor() { return null; }
    default void onOverlayChanged(boolean left) { }
}
