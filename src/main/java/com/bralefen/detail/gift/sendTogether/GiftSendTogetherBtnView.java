package com.bralefen.detail.gift.sendTogether;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.pk.MultiPkGroup;

/**
 * The room's "send together" button: it shows when a gift is seen in the room, naming that gift,
 * and is dismissed by the room.
 */
public class GiftSendTogetherBtnView extends AppCompatTextView {
    private LiveStateBean liveState;
    private MultiPkGroup multiPkGroup;
    private ChatGift gift;

    public GiftSendTogetherBtnView(Context context) {
        this(context, null);
    }

    public GiftSendTogetherBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLiveState(LiveStateBean liveState) {
        this.liveState = liveState;
    }

    public void setMultiPkGroup(MultiPkGroup multiPkGroup) {
        this.multiPkGroup = multiPkGroup;
    }

    public ChatGift getGift() {
        return gift;
    }

    public void show(ChatGift gift) {
        this.gift = gift;
        if (gift != null && gift.mGiftBean != null && gift.mGiftBean.giftname != null) {
            setText(gift.mGiftBean.giftname);
        }
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        gift = null;
        setVisibility(GONE);
    }

    /** A cleared room screen hides the button. */
    public void setClearScreen(boolean clear) {
        setVisibility(clear ? GONE : VISIBLE);
    }
}
