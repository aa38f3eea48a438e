package com.bralefen.imgift.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bralefen.R;

/**
 * The IM chat gift panel's root view: the gift panel, its top and left views, the top bar with the
 * send button, the virtual image and the exp popup. ImChatGiftViewManager binds it and gets its
 * touches first.
 */
public class ImChatGiftView extends FrameLayout {

    private ImChatGiftViewManager manager;

    public ImChatGiftView(Context context) {
        this(context, null);
    }

    public ImChatGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.im_chat_gift_view, this);
    }

    public void setManager(ImChatGiftViewManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (manager != null) {
            manager.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (manager != null && !manager.dispatchTouchEvent(ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
