/*
 * Shows a confirm dialog with a content text and either a cancel/sure button pair, a single
 * confirm button or no buttons, and reports taps to a DismissListener. The constructor inflates
 * the layout through resetStyle, whose init binds the views and reapplies the stored content,
 * confirm and cancel texts, so those texts survive a later resetStyle. Every path that closes the
 * dialog through dismiss first calls the listener's Trigger with null, so a button tap produces
 * its own callback followed by Trigger.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public TextView mContentTv, mTitleTv, mLeftTv, mRightTv, mSingleTv;
    private DialogModeEnum dialogModeEnum;
    private DismissListener mDismissListener = null;
    /**
     * Last texts accepted by the setters, kept so init can apply them again to freshly inflated
     * views.
     */
    private String cancel, confirm, content;
    private LinearLayout linearLayout;

    public CustomDialog(Context context) {
        super(context, R.style.QCCustomDialog);
        this.context = context;
        resetStyle();
    }

    private void init() {
        mRightTv = (TextView)findViewById(R.id.tv_sure);
        mLeftTv = (TextView)findViewById(R.id.tv_cancel);
        mTitleTv = (TextView)findViewById(R.id.tv_title);
        mContentTv = (TextView)findViewById(R.id.tv_content);
        mSingleTv = (TextView)findViewById(R.id.tv_single_confirm);
        linearLayout = (LinearLayout)findViewById(R.id.lin_double_tv);
        mRightTv.setOnClickListener(this);
        mLeftTv.setOnClickListener(this);
        mSingleTv.setOnClickListener(this);

        // On first construction all three are null: the content view is hidden and the buttons
        // keep the layout's own labels.
        setContent(content);
        setSureText(confirm);
        setCancelText(cancel);
    }

    public void dismiss() {
        // Runs before the window goes away, on every dismiss including those made by the button
        // handlers.
        if (mDismissListener != null)
            mDismissListener.Trigger(null);
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mDismissListener != null)
            mDismissListener.onBackPressed();
    }

    @Override
    public void onClick(android.view.View view) {
        int id = view.getId();
        if (id == R.id.tv_sure) {
            if (mDismissListener != null)
                mDismissListener.onClickSure();
            dismiss();
        }
        else if (id == R.id.tv_cancel) {
            if (mDismissListener != null)
                mDismissListener.onClickCancel();
            dismiss();
        }
        else if (id == R.id.tv_single_confirm) {
            // The single confirm button reports onClickSure just like the sure button, so the
            // listener cannot tell which mode was shown.
            if (mDismissListener != null)
                mDismissListener.onClickSure();
            dismiss();
        }
    }

    public void resetStyle() {
        setContentView(R.layout.chat_group_dialog_common);
        init();
    }

    public void setCancelText(String cancelText) {
        // Empty text is ignored, keeping both the shown label and the stored value unchanged.
        if (!TextUtils.isEmpty(cancelText)) {
            this.cancel = cancelText;
            mLeftTv.setText(cancelText);
        }
    }

    public void setCancelTextColor(int color) {
        // Zero is treated as no change, so a colour value of 0 cannot be applied here.
        if (color != 0)
            mLeftTv.setTextColor(color);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public void setContent(String content) {
        // Stored even when empty, so after resetStyle an empty content keeps the content view
        // hidden.
        this.content = content;
        if (mContentTv != null)
            mContentTv.setText(content);
        if (TextUtils.isEmpty(content))
            mContentTv.setVisibility(View.GONE);
        else
            mContentTv.setVisibility(View.VISIBLE);
    }

    /**
     * Size is in scaled pixels, e.g. 15 means 15 sp.
     */
    public void setContentSize(float size) {
        if (mContentTv != null)
            mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setDialogModeEnum(DialogModeEnum dialogModeEnum) {
        this.dialogModeEnum = dialogModeEnum;
        // Each mode sets the double-button row and the single button as a pair; null is stored but
        // changes no views, and resetStyle does not reapply the mode.
        if (dialogModeEnum == DialogModeEnum.SINGLE) {
            linearLayout.setVisibility(View.GONE);
            mSingleTv.setVisibility(View.VISIBLE);
        }
        else if (dialogModeEnum == DialogModeEnum.DOUBLE) {
            linearLayout.setVisibility(View.VISIBLE);
            mSingleTv.setVisibility(View.GONE);
        }
        else if (dialogModeEnum == DialogModeEnum.NONE) {
            linearLayout.setVisibility(View.GONE);
            mSingleTv.setVisibility(View.GONE);
        }
    }

    public void setDismissListener(DismissListener Listener) {
        mDismissListener = Listener;
    }

    public void setSureText(String sureText) {
        if (!TextUtils.isEmpty(sureText)) {
            this.confirm = sureText;
            mRightTv.setText(sureText);
        }
    }

    public void setSureTextColor(int color) {
        if (color != 0)
            mRightTv.setTextColor(color);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    /**
     * Sure, cancel and Trigger must be implemented by subclasses; back presses default to doing
     * nothing, and Trigger receives null when called from dismiss.
     */
    public static abstract class DismissListener {
        public abstract void onClickSure();

        public abstract void onClickCancel();

        public void onBackPressed() {
        }

        public abstract void Trigger(Object order);
    }

    public enum DialogModeEnum {
        SINGLE, DOUBLE, NONE
    }
}
