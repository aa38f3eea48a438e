/*
 * Custom RelativeLayout that inflates the gift_left_view layout into itself and passes its public
 * calls to a GiftLeftViewManager created along with it. The manager binds to the inflated children
 * during construction, so bindEventSubject, release and setContentVisible can be called as soon as
 * the view exists.
 */
package com.bralefen.imgift.manager.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.giftnew.observer.GiftEventSubject;

public class GiftLeftView extends RelativeLayout {

    private GiftLeftViewManager viewManager = new GiftLeftViewManager();
    private GiftEventSubject eventSubject;


    public GiftLeftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftLeftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    /**
     * Inflation has to come before bindView, because the manager looks up its child container by
     * id inside the freshly inflated layout.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.gift_left_view, this);
        viewManager.bindView(this);
    }

    public void release() {
        if (this.viewManager != null) {
            this.viewManager.release();
        }
    }

    public void bindEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        this.viewManager.bindEventSubject(eventSubject);
    }

    public void setContentVisible(boolean visible) {
        if(this.viewManager != null) {
            this.viewManager.setVisible(visible);
        }
    }
}
