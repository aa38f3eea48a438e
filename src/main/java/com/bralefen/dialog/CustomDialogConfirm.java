package com.bralefen.dialog;

import android.content.Context;
import android.util.TypedValue;

/**
 * The confirm dialog with an OK and a cancel button (see {@link CustomDialogNew}), told through a
 * listener with onConfirm, onCancel and trigger.
 */
public class CustomDialogConfirm extends CustomDialogNew {

    public interface DismissListener {
        void onConfirm();

        void onCancel();

        /** The dialog was cancelled without a button (back key or a touch outside). */
        void trigger(Object object);
    }

    public CustomDialogConfirm(Context context) {
        super(context);
    }

    public void setContentTextSize(float size) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setDismissListener(final DismissListener listener) {
        setDismissListener(listener == null ? null : new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                listener.onConfirm();
            }

            @Override
            public void onClickCancel() {
                listener.onCancel();
            }

            @Override
            public void Trigger(Object obj) {
                listener.trigger(obj);
            }
        });
    }
}
