package com.bralefen.dialog.builder;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.dialog.CustomDialogNew;

/**
 * Builds the app's confirm dialog ({@link CustomDialogNew}) in one chain: title, message, button
 * texts and listener; {@link #build()} gives the dialog, not yet shown. Texts left unset keep the
 * dialog's defaults, and a missing title hides the title line.
 */
public class TipDialogBuilder {
    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private CharSequence okText;
    private CharSequence cancelText;
    private CustomDialogNew.DismissListener listener;

    private TipDialogBuilder(Context context) {
        this.context = context;
    }

    public static TipDialogBuilder create(Context context) {
        return new TipDialogBuilder(context);
    }

    public TipDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public TipDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public TipDialogBuilder setOkText(CharSequence okText) {
        this.okText = okText;
        return this;
    }

    public TipDialogBuilder setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TipDialogBuilder setDismissListener(CustomDialogNew.DismissListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomDialogNew build() {
        CustomDialogNew dialog = new CustomDialogNew(context);
        dialog.setTitleText(title);
        dialog.setContent(message);
        if (!TextUtils.isEmpty(okText)) {
            dialog.setOkText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            dialog.setCancelText(cancelText);
        }
        dialog.setDismissListener(listener);
        return dialog;
    }
}
