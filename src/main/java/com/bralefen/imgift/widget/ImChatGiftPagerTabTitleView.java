/*
 * Inflates the tab title layout into itself and exposes its title, subtitle and divider views as
 * public fields for callers to fill in. The view centres its content and is clickable.
 */
package com.bralefen.imgift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

public class ImChatGiftPagerTabTitleView extends RelativeLayout {

    private int tabPadding;

    public TextView titleText, subtitleText;
    public View divider;

    public ImChatGiftPagerTabTitleView(Context context) {
        this(context, null);
    }

    public ImChatGiftPagerTabTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImChatGiftPagerTabTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        tabPadding = getResources().getDimensionPixelOffset(R.dimen.im_gift_tab_padding);
        setGravity(Gravity.CENTER);

        // Passing this as the root attaches the inflated children directly to this layout. The
        // findViewById lookups below rely on that step having run first.
        LayoutInflater.from(context).inflate(R.layout.im_chat_gift_pager_tab_title_view, this);
        titleText = (TextView) findViewById(R.id.im_gift_tab_title);
        subtitleText = (TextView) findViewById(R.id.im_gift_tab_subtitle);
        divider = (View) findViewById(R.id.im_gift_tab_divider);

        this.setClickable(true);
    }

    public void setChecked(boolean checked) {
    }

}
