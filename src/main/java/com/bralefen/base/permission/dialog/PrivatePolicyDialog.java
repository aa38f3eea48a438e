/*
 * Modal consent notice with a tappable line that opens the privacy agreement in an in-app web
 * page. Every close path goes through the dismiss override, which tells the DismissListener
 * onDismiss(null) first and then closes the window; confirming therefore reports onConfirm
 * followed by onDismiss. Touching outside the dialog does not close it.
 */
package com.bralefen.base.permission.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.bralefen.baseui.R;
import com.bralefen.utils.JumpUtils;

public class PrivatePolicyDialog extends Dialog implements View.OnClickListener {

    public TextView sureView;
    public TextView titleView;
    public TextView contentView;
    private Context context;

    /**
     * Optional; every callback site checks for null, so the dialog works without a listener.
     */
    private DismissListener dismissListener = null;

    private String agreementTitle;
    private String agreementUrl;

    public PrivatePolicyDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        initLayout();
    }


    public void initLayout() {
        setContentView(R.layout.dialog_askpermission);
        initViews();
    }

    public void initViews() {
        sureView = findViewById(R.id.tv_sure);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        TextView privatePolicyView = findViewById(R.id.private_policy_text);
        SpannableString span1 = new SpannableString("更多请阅读《用户隐私协议》");
        // The range from offset 5 to the string's length covers the bracketed agreement title, so
        // only that part is bold and coloured with the opaque ARGB value, and the leading words
        // keep the default style.
        span1.setSpan(new StyleSpan(Typeface.BOLD), 5, "更多请阅读《用户隐私协议》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(
                new ForegroundColorSpan(0xFFE3B37D), 5,
                "更多请阅读《用户隐私协议》".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        privatePolicyView.setText(span1);

        privatePolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpUtils.H5Inner.withUrl("https://h.example/static/html/agreement.html").setFlag(false).start();
            }
        });

        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dismissListener != null) {
                    dismissListener.onConfirm();
                }
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling cancels a cancelable dialog, which runs dismiss and
        // therefore onDismiss, before onBackPressed2 is reported.
        super.onBackPressed();
        if (dismissListener != null) {
            dismissListener.onBackPressed2();
        }
    }

    @Override
    public void dismiss() {
        // The listener is told before the window closes, and the argument is always null.
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
        super.dismiss();
    }

    /**
     * Matches the confirm, cancel and content views by id. Confirm and cancel each report their
     * own callback and then dismiss; the content view opens the agreement with the default option
     * and leaves the dialog open.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_sure) {
            if (dismissListener != null) {
                dismissListener.onConfirm();
            }
            dismiss();
        } else if (id == R.id.tv_cancel) {
            if (dismissListener != null) {
                dismissListener.onCancel();
            }
            dismiss();
        } else if (id == R.id.tv_content) {
            JumpUtils.H5Inner.withUrl("https://h.example/static/html/agreement.html").setFlag(false).asDefault().start();
        }
    }

    public interface DismissListener {
        void onConfirm();

        void onDismiss(Object msg);

        void onCancel();

        void onBackPressed2();
    }
}
