package com.bralefen.dialog;

import android.content.Context;

/**
 * The confirm dialog under its second name: the same title, text and buttons as
 * {@link CustomDialogNew}, with a listener interface of its own.
 */
public class CustomDialogV2 extends CustomDialogNew {

    /** The same calls as {@link CustomDialogNew.DismissListener}, as an interface. */
    public interface DismissListener {
        void onCLickOk();

        default void onClickCancel() {
        }

        void Trigger(Object obj);
    }

    public CustomDialogV2(Context context) {
        super(context);
    }

    public void setDismissListener(final DismissListener listener) {
        setDismissListener(listener == null ? null : new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                listener.onCLickOk();
            }

            @Override
            public void onClickCancel() {
                listener.onClickCancel();
            }

            @Override
            public void Trigger(Object obj) {
                listener.Trigger(obj);
            }
        });
    }
}
