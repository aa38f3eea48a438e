package com.bralefen.giftnew.manager.exp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;

/**
 * The exp bar's place in the gift panel. It listens on the panel's event subject: CHECK_EXP_ENABLE
 * shows or hides it, as the chat panel's exp container does. The bar itself (level, exp text and
 * progress) is the chat panel's ExpIndicatorContainer, which is not in the build yet.
 */
public class ExpIndicatorContainer extends FrameLayout implements GiftEventObserver {
    private GiftEventSubject eventSubject;

    public ExpIndicatorContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Listens on this subject in place of the one given before. */
    public void setGiftEventSubject(GiftEventSubject subject) {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        eventSubject = subject;
        if (subject != null) {
            subject.addObserver(this);
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        if (event != null && event.type == GiftEvent.TYPE.CHECK_EXP_ENABLE && event.data instanceof Boolean) {
            setVisibility((Boolean) event.data ? View.VISIBLE : View.GONE);
        }
    }

    /** The panel is hidden: running animations stop. */
    public void onHide() {
        clearAnimation();
    }

    public void release() {
        setGiftEventSubject(null);
    }
}
