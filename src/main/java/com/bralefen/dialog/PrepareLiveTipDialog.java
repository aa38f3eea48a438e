package com.bralefen.dialog;

import android.content.Context;

/**
 * The tip shown before a user goes on a room's mic: the tip text, OK, cancel and a "don't show
 * again" box. OK tells onConfirm, cancel or leaving the dialog tells onCancel; a ticked box also
 * tells onNeverShowAgain first. (Written from another list with what the link managers need.)
 */
public class PrepareLiveTipDialog extends CustomDialogWithNotShowAgain {

    public interface DismissListener {
        void onConfirm();

        void onCancel();

        void onNeverShowAgain();
    }

    public PrepareLiveTipDialog(Context context) {
        super(context);
    }

    public void setTip(String tip) {
        setContent(tip);
    }

    public void setDismissListener(final DismissListener listener) {
        super.setDismissListener(listener == null ? null : new CustomDialogWithNotShowAgain.DismissListener() {
            @Override
            public void onDismiss(Object arg) {
                if (Boolean.TRUE.equals(arg)) {
                    listener.onNeverShowAgain();
                }
                listener.onCancel();
            }

            @Override
            public void onConfirm(boolean checked) {
                if (checked) {
                    listener.onNeverShowAgain();
                }
                listener.onConfirm();
            }

            @Override
            public void onCancel(boolean checked) {
                if (checked) {
                    listener.onNeverShowAgain();
                }
                listener.onCancel();
            }
        });
    }
}
