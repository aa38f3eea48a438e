package com.bralefen.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.equipments.activity.TitleCardBean;

/**
 * A user's title card on the mini profile: the card's picture (url) with its text over it.
 */
public class TitleCardView extends FrameLayout {

    private final SimpleDraweeView cardImage;
    private final TextView cardText;

    public TitleCardView(Context context) {
        this(context, null);
    }

    public TitleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardImage = new SimpleDraweeView(context);
        addView(cardImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cardText = new TextView(context);
        cardText.setTextColor(Color.WHITE);
        cardText.setTextSize(10);
        cardText.setGravity(Gravity.CENTER);
        addView(cardText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the card: its picture and its text; a null card clears both. */
    public void setTitleCard(TitleCardBean bean) {
        String url = bean == null ? null : bean.url;
        String text = bean == null ? null : bean.text;
        FrescoImageLoader.getInstance().loadImage(cardImage, TextUtils.isEmpty(url) ? "" : url, "user_dialog");
        cardText.setText(text);
    }
}
