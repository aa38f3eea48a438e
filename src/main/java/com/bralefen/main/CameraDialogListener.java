package com.bralefen.main;

import com.bralefen.comment.CameraDialog;

/** Written for the build: the camera notice's button closes it (PrepareMainFragment, after a live whose camera failed). */
final class CameraDialogListener implements CameraDialog.Listener {

    private final PrepareMainFragment fragment;

    CameraDialogListener(PrepareMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        if (fragment.cameraDialog != null) {
            fragment.cameraDialog.dismiss();
        }
    }
}
