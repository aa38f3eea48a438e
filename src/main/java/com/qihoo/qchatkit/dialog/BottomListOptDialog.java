/*
 * Shows a bottom list of up to four option rows plus a cancel row, and reports taps to one
 * DialogDismissListener. The constructor inflates the layout through resetStyle, whose init binds
 * every row and registers the dialog as their click handler, so the setters can be called right
 * after construction. Rows 0, 1 and 3 each have a paired view that the setters show or hide
 * together with the row; row 3's pair is only ever made visible. Each option tap calls its
 * callback and then dismisses, whereas cancel dismisses first and calls back afterwards.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qihoo.qchatkit.R;

public class BottomListOptDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tvItem0, tvItem1, tvItem2, tvItem3, tvCancel;
    /**
     * Views switched on and off together with rows 0, 1 and 3; row 2 has no such companion here.
     */
    private View vItem0, vItem1, vItem3;

    /**
     * Optional; every callback site checks it for null, so taps still dismiss when no listener is
     * set.
     */
    private DialogDismissListener dialogDismissListener;

    public BottomListOptDialog(@NonNull Context context) {
        super(context, R.style.QCCustomDialog);
        this.context = context;
        resetStyle();
    }

    private void init() {
        tvItem0 = (TextView)findViewById(R.id.tv_item_0);
        vItem0 = findViewById(R.id.v_item_0);
        tvItem1 = (TextView)findViewById(R.id.tv_item_1);
        vItem1 = findViewById(R.id.v_item_1);
        tvItem2 = (TextView)findViewById(R.id.tv_item_2);
        tvItem3 = (TextView)findViewById(R.id.tv_item_3);
        vItem3 = findViewById(R.id.v_item_3);
        tvCancel = (TextView)findViewById(R.id.tv_cancel);
        tvItem0.setOnClickListener(this);
        tvItem1.setOnClickListener(this);
        tvItem2.setOnClickListener(this);
        tvItem3.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * 是否启用第一项
     *
     * @param flag true 启用
     */
    public void enableItem0(boolean flag) {
        // Toggles only visibility; the row's text stays as set by setItem0Content.
        if (flag) {
            tvItem0.setVisibility(View.VISIBLE);
            vItem0.setVisibility(View.VISIBLE);
        }
        else {
            tvItem0.setVisibility(View.GONE);
            vItem0.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The framework's back handling runs first, then the listener is told, in addition to the
        // normal back behaviour.
        super.onBackPressed();
        if (dialogDismissListener != null)
            dialogDismissListener.onBackPressed();
    }

    @Override
    public void onClick(android.view.View view) {
        // Dispatch is by view id, so a click from any view other than the five bound ones is
        // ignored.
        int id = view.getId();
        if (id == R.id.tv_item_0) {
            if (dialogDismissListener != null)
                dialogDismissListener.onClickItem0();
            dismiss();
        }
        else if (id == R.id.tv_item_1) {
            if (dialogDismissListener != null)
                dialogDismissListener.onClickItem1();
            dismiss();
        }
        else if (id == R.id.tv_item_2) {
            if (dialogDismissListener != null)
                dialogDismissListener.onClickItem2();
            dismiss();
        }
        else if (id == R.id.tv_item_3) {
            if (dialogDismissListener != null)
                dialogDismissListener.onClickItem3();
            dismiss();
        }
        else if (id == R.id.tv_cancel) {
            // Cancel is the one case where the dialog is dismissed before the listener runs, so
            // onClickCancel sees an already dismissed dialog.
            dismiss();
            if (dialogDismissListener != null)
                dialogDismissListener.onClickCancel();
        }
    }

    public void resetStyle() {
        // Calling this again replaces every row with a fresh copy from the layout, discarding
        // texts, colours and visibility set earlier, and init rebinds the fields to the new views.
        setContentView(R.layout.dialog_bottom_list);
        init();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public void setDialogDismissListener(final DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * 设置第一项内容
     *
     * @param item0Content 为空时隐藏第一项
     */
    public void setItem0Content(String item0Content) {
        // Null and "" both hide the row and its companion; any other value shows the row with that
        // text.
        if (TextUtils.isEmpty(item0Content)) {
            tvItem0.setVisibility(View.GONE);
            vItem0.setVisibility(View.GONE);
        }
        else {
            tvItem0.setVisibility(View.VISIBLE);
            vItem0.setVisibility(View.VISIBLE);
            tvItem0.setText(item0Content);
        }
    }

    public void setItemContent(String item1Content, String item2Content) {
        // Passing null for row 3 means the three-argument version leaves row 3 untouched.
        setItemContent(item1Content, item2Content, null);
    }

    public void setText0Color(int color) {
        tvItem0.setTextColor(color);
    }

    /**
     * Covers rows 1 to 3 only; row 0 has setText0Color and the cancel row keeps its layout colour.
     */
    public void setTextColor(int color) {
        tvItem1.setTextColor(color);
        tvItem2.setTextColor(color);
        tvItem3.setTextColor(color);
    }

    @Override
    public void show() {
        // Any exception from showing is caught and dropped, so a failed show is silent to the
        // caller.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    public void setItemContent(String item1Content, String item2Content, String item3Content) {
        if (TextUtils.isEmpty(item1Content)) {
            tvItem1.setVisibility(View.GONE);
            vItem1.setVisibility(View.GONE);
        }
        else {
            tvItem1.setVisibility(View.VISIBLE);
            vItem1.setVisibility(View.VISIBLE);
            tvItem1.setText(item1Content);
        }
        // Row 2 is never hidden by this method: its text is set even when null or empty.
        tvItem2.setText(item2Content);

        // A non-empty value shows row 3; an empty one leaves row 3's current visibility as it was,
        // so a row shown by an earlier call stays shown.
        if (!TextUtils.isEmpty(item3Content)) {
            tvItem3.setVisibility(View.VISIBLE);
            vItem3.setVisibility(View.VISIBLE);
            tvItem3.setText(item3Content);
        }
    }

    /**
     * Rows 1, 2 and cancel must be handled by subclasses; row 0, row 3 and back presses default to
     * doing nothing.
     */
    public static abstract class DialogDismissListener {
        public abstract void onClickItem1();

        public abstract void onClickItem2();

        public abstract void onClickCancel();

        public void onClickItem3() {
            //非抽象方法，不是必须实现的方法
        }

        public void onClickItem0() {
        }

        public void onBackPressed() {
        }
    }
}
