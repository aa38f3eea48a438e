package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bralefen.R;

/**
 * The party room guest's controls while on the mic: the camera (closed or opened again, where the
 * device supports it) and leaving the mic. The manager keeps whether the camera is closed.
 */
public class PRoomMicUpCtrlDialogManager {

    public interface OnPRoomMicUPListener {
        void onCloseCamera();

        void onOpenCamera();

        void onEndClick();
    }

    private AlertDialog dialog;
    private boolean cameraClosed;

    public void show(Activity activity, final OnPRoomMicUPListener listener, final boolean supportCamera) {
        dismiss();
        CharSequence end = activity.getString(R.string.proom_ctrl_quit);
        CharSequence[] items = supportCamera
                ? new CharSequence[]{activity.getString(cameraClosed ? R.string.proom_micup_open_camera : R.string.proom_micup_close_camera), end}
                : new CharSequence[]{end};
        dialog = new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (supportCamera && which == 0) {
                            cameraClosed = !cameraClosed;
                            if (cameraClosed) {
                                listener.onCloseCamera();
                            } else {
                                listener.onOpenCamera();
                            }
                        } else {
                            listener.onEndClick();
                        }
                    }
                })
                .show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
