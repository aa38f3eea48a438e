package com.bralefen.detail.refactor.livefeature.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The bottom bar's fast-gift button: it shows the room's fast gift (its name and amount) and sends
 * it with one tap through the bar's room. When it is tapped with no gift loaded, its listener is
 * asked to load the gift again.
 */
public class FastGiftButton extends AppCompatTextView {

    public interface FastGiftListener {
        void onRefresh();
    }

    private FastGiftListener fastGiftListener;
    private FastGift fastGift;
    private IPlayBottomAction bottomAction;

    public FastGiftButton(Context context) {
        this(context, null);
    }

    public FastGiftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setPadding(24, 16, 24, 16);
        setVisibility(GONE);
        setOnClickListener(v -> {
            if (fastGift == null) {
                if (fastGiftListener != null) {
                    fastGiftListener.onRefresh();
                }
            } else if (bottomAction != null) {
                bottomAction.sendFastGift(fastGift);
            }
        });
    }

    public void setFastGiftListener(FastGiftListener listener) {
        this.fastGiftListener = listener;
    }

    public void setBottomAction(IPlayBottomAction action) {
        this.bottomAction = action;
    }

    /** Shows the gift ("name x amount"), or hides the button for none. */
    public void setFastGift(FastGift gift) {
        this.fastGift = gift;
        if (gift == null) {
            setText("");
            setVisibility(GONE);
        } else {
            setText(gift.giftname + " x" + gift.amount);
            setVisibility(VISIBLE);
        }
    }

    /** Each time the button comes on screen its listener (the room) is asked for the fast gift again. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (fastGiftListener != null) {
            fastGiftListener.onRefresh();
        }
    }
}
