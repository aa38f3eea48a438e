/*
 * Fills the shared card layout (title, content, guide text and icon) from a message's CardInfo.
 * The left card holder calls bindViews once after inflating its layout, then calls bindCard on
 * each bind. bindViews must run first, because bindCard uses the four view fields that bindViews
 * sets.
 */
package com.bralefen.imchat.chatadapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.imchat.model.CardInfo;
import com.bralefen.imchat.model.MessageChatEntry;

public class ChatCardViewHelper {
    /**
     * All four fields stay null until bindViews is called.
     */
    private SimpleDraweeView iconView;
    private TextView contentView;
    private TextView guideView;
    private TextView titleView;
    public void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.im_chat_card_title);
        contentView = rootView.findViewById(R.id.chat_left_card_content);
        guideView = rootView.findViewById(R.id.im_chat_card_guide);
        iconView = rootView.findViewById(R.id.im_chat_card_icon);
    }

    /**
     * A null message or a null cardInfo returns without touching the views. The row then keeps
     * whatever card was bound to it before.
     */
    public void bindCard(MessageChatEntry data) {
        if (data != null && data.cardInfo!=null) {
            CardInfo cardInfo=data.cardInfo;
            // An empty title hides the title view, and any non-empty title shows it again. That
            // keeps recycled rows right in both directions.
            if (TextUtils.isEmpty(cardInfo.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(cardInfo.title);
            }
            contentView.setText(cardInfo.content);
            guideView.setText(cardInfo.guide);
            if (!TextUtils.isEmpty(cardInfo.icon)) {
                // The literal "default" loads the built-in logo drawable. Any other non-empty
                // value is passed to the loader as an image location.
                if (TextUtils.equals("default",cardInfo.icon)){
                    FrescoImageLoader.getInstance().loadImage(iconView,com.bralefen.baseui.R.drawable.default_logo);
                }else {
                    FrescoImageLoader.getInstance().loadImage(iconView,cardInfo.icon);
                }
            }else {
                // An empty or null icon is still passed to loadImage exactly as it is.
                FrescoImageLoader.getInstance().loadImage(iconView,cardInfo.icon);
            }
        }
    }

}
