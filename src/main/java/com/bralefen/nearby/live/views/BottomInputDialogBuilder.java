package com.bralefen.nearby.live.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;

/**
 * Builds the bottom text input dialog: a title, one text field of at most maxLength characters and
 * a confirm button that hands the typed text and the dialog to the input listener.
 */
public class BottomInputDialogBuilder {

    private final Context context;
    private CharSequence title;
    private int maxLength;
    private SimpleBottomInputListener inputListener;

    private BottomInputDialogBuilder(Context context) {
        this.context = context;
    }

    public static BottomInputDialogBuilder newBuilder(Context context) {
        return new BottomInputDialogBuilder(context);
    }

    public BottomInputDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public BottomInputDialogBuilder setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public BottomInputDialogBuilder setInputListener(SimpleBottomInputListener inputListener) {
        this.inputListener = inputListener;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout card = CustomDialogNew.newCard(context, (int) (10 * density));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        card.addView(titleView);

        final EditText input = new EditText(context);
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        card.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setTextColor(Color.parseColor("#FF3D6E"));
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
        confirm.setOnClickListener(v -> {
            if (inputListener != null) {
                inputListener.onConfirm(input.getText().toString(), dialog);
            }
        });
        card.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        CustomDialogNew.showCard(dialog, card, 320);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }
}
