package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: an optional title, a text, an OK button and an optional cancel button.
 * The buttons dismiss the dialog and tell the {@link DismissListener}; leaving it by back or by a
 * touch outside tells {@link DismissListener#Trigger(Object)}.
 */
public class CustomDialogNew extends Dialog implements View.OnClickListener {

    public abstract static class DismissListener {
        public abstract void onCLickOk();

        public void onClickCancel() {
        }

        /** The dialog was cancelled without a button (back key or a touch outside). */
        public abstract void Trigger(Object obj);

        /** The back key was pressed, before the dialog is cancelled. */
        public void onBackPressed() {
        }
    }

    public final TextView titleView;
    public final TextView contentView;
    /** A small grey line under the text, hidden until {@link #setTip(CharSequence)} gives it one. */
    public final TextView tipView;
    public final TextView confirmButton;
    public final TextView cancelButton;
    /** The same view as {@link #confirmButton}. */
    public final TextView okButton;
    private DismissListener dismissListener;
    private CustomDialogListener dialogListener;
    /** The card the views above are laid in; a subclass's own layout goes in it too. */
    private LinearLayout card;

    public CustomDialogNew(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = newCard(context, pad / 2);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = pad / 2;
        contentParams.bottomMargin = pad;
        root.addView(contentView, contentParams);

        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipView.setTextColor(Color.GRAY);
        tipView.setGravity(Gravity.CENTER);
        tipView.setVisibility(View.GONE);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.bottomMargin = pad / 2;
        root.addView(tipView, tipParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = makeButton(context, "取消", Color.GRAY, pad);
        confirmButton = makeButton(context, "确定", Color.parseColor("#FF3D6E"), pad);
        okButton = confirmButton;
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        card = root;
        showCard(this, root, 280);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.Trigger(null);
                }
            }
        });
        initContentView();
    }

    /**
     * Called at the end of construction. A subclass with a layout of its own sets it here with
     * {@link #setContentView(int)} and then calls {@link #initView()}.
     */
    public void initContentView() {
        initView();
    }

    /** A layout set by a subclass goes into the card, between the text lines and the buttons. */
    @Override
    public void setContentView(int layoutResID) {
        if (card == null) {
            super.setContentView(layoutResID);
            return;
        }
        card.addView(getLayoutInflater().inflate(layoutResID, card, false), card.getChildCount() - 1);
    }

    /** Called once the views exist, at the end of construction; subclasses restyle them here. */
    public void initView() {
    }

    /** A grey check box with the given text, laid in the card right under the text line. */
    protected CheckBox addCheckBox(CharSequence text) {
        CheckBox box = new CheckBox(getContext());
        box.setText(text);
        box.setTextColor(Color.GRAY);
        box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        ViewGroup root = (ViewGroup) contentView.getParent();
        root.addView(box, root.indexOfChild(contentView) + 1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return box;
    }

    /** The white rounded card that the app's code-built dialogs lay their views in: 20 dp padding, bottomPad below. */
    public static LinearLayout newCard(Context context, int bottomPad) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * density);
        root.setBackground(bg);
        root.setPadding(pad, pad, pad, bottomPad);
        return root;
    }

    /** Sets card as dialog's content, widthDp wide, over a transparent window. */
    public static void showCard(Dialog dialog, View card, int widthDp) {
        float density = dialog.getContext().getResources().getDisplayMetrics().density;
        dialog.setContentView(card, new ViewGroup.LayoutParams((int) (widthDp * density), ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private static TextView makeButton(Context context, String text, int color, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, pad / 2, 0, pad / 2);
        return button;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /** Told the clicked button's index (1 confirm, 0 cancel), after the dismiss listener. */
    public void setDialogListener(CustomDialogListener listener) {
        this.dialogListener = listener;
    }

    /** An empty title hides the title line. */
    public void setTitleText(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** The title shows in the dialog's own title line (the window has no title bar). */
    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    /** The same as {@link #setContent(CharSequence)}. */
    public void setContentText(CharSequence content) {
        setContent(content);
    }

    /** The same as {@link #setContent(CharSequence)}. */
    public void setMessage(CharSequence content) {
        setContent(content);
    }

    /** An empty tip hides the tip line. */
    public void setTip(CharSequence tip) {
        tipView.setText(tip);
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    public void setOkText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void setOkTextColor(int color) {
        confirmButton.setTextColor(color);
    }

    /** The same as {@link #setOkText(CharSequence)}. */
    public void setConfirmText(CharSequence text) {
        setOkText(text);
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }

    /** Whether a close button shows in the corner: this card has none, so it changes nothing. */
    public void setShowClose(boolean show) {
    }

    public void setShowCancel(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Whether a button closes the dialog (on unless turned off). */
    private boolean autoDismiss = true;

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void onBackPressed() {
        if (dismissListener != null) {
            dismissListener.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (autoDismiss) {
            dismiss();
        }
        if (dismissListener != null) {
            if (v == confirmButton) {
                dismissListener.onCLickOk();
            } else if (v == cancelButton) {
                dismissListener.onClickCancel();
            }
        }
        if (dialogListener != null && (v == confirmButton || v == cancelButton)) {
            dialogListener.onclick(v == confirmButton ? 1 : 0);
        }
    }
}
