package com.bralefen.live.view.sticker.v2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A text sticker: the panel's image with the anchor's words on it. */
public class StickerNetTextView extends StickerItemBaseView {
    private TextView textView;

    public StickerNetTextView(Context context) {
        super(context);
    }

    @Override
    public void bindData(StickerItemData data) {
        super.bindData(data);
        showImage();
        textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setText(data.text);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        if (textView != null) {
            textView.setText(text);
        }
    }
}
