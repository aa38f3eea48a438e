package com.bralefen.topic.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.utils.JumpUtils;
import com.engine.glide.GlideImageLoader;

import java.util.List;

/** The top of a topic page: its cards side by side, each its picture; a tap opens the card's link. */
public class TopicHeaderView extends LinearLayout {

    public TopicHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setCards(List<CardInfo> cards) {
        removeAllViews();
        if (cards == null) {
            return;
        }
        int height = (int) (100 * getResources().getDisplayMetrics().density);
        for (CardInfo card : cards) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFD6E4F0);
            image.setContentDescription(card.title);
            GlideImageLoader.getInstance().loadImage(card.image, image);
            image.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(card.target)) {
                    JumpUtils.H5Inner.jumpTo(getContext(), card.target);
                }
            });
            addView(image, new LayoutParams(0, height, 1f));
        }
    }
}
