/*
 * Shows a gift's name and description in a box whose scroll area is sized to the text, with an
 * optional link icon that opens an in-app web page. bindDesc fills the views and hides the whole
 * view when there is no description; the scroll height is set in a post to the text view, after
 * the text has been measured. A tap on the top row goes through onClick to openH5. openH5 needs
 * the icon shown and tagged with a URL, and it adds the three values from setH5Param, so
 * setH5Param must run before the tap. hide returns the scroll area to the top and hides the view.
 */
package com.bralefen.detail.gift.views.gifttop;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;

public class GiftDescView extends RelativeLayout implements View.OnClickListener {

    /**
     * Minimum gap in milliseconds between two accepted taps on the top row.
     */
    private static final int CLICK_INTERVAL = 500;

    private View topLayout;
    private TextView nameView;
    private TextView descView;
    private ScrollView scrollView;
    private ImageView h5Icon;
    private long lastClickTime = 0;
    /**
     * These three values go to the web page as gift id, live id and author id, in that order; they
     * are set only through setH5Param.
     */
    private String h5Param1;
    private String h5Param2;
    private String h5Param3;

    public GiftDescView(Context context) {
        this(context, null);
    }

    public GiftDescView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftDescView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_desc_view, this);
        topLayout = findViewById(R.id.gift_desc_top_layout);
        nameView = (TextView) findViewById(R.id.gift_name_tv);
        descView = (TextView) findViewById(R.id.gift_desc_tv);
        scrollView = (ScrollView) findViewById(R.id.gift_scroll_view);
        h5Icon = (ImageView) findViewById(R.id.gift_desc_h5_iv);
        topLayout.setOnClickListener(this);
    }

    public void setH5Param(String h5Param1, String h5Param2, String h5Param3) {
        this.h5Param1 = h5Param1;
        this.h5Param2 = h5Param2;
        this.h5Param3 = h5Param3;
    }

    public void bindDesc(String name, String desc, String descUrl) {
        if (TextUtils.isEmpty(desc)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            nameView.setText(name);
            // When there is no URL the icon is made INVISIBLE rather than GONE, so it keeps its
            // space in the layout; an older tag stays on it, but openH5 ignores it because the
            // icon is not shown.
            if (!TextUtils.isEmpty(descUrl)) {
                h5Icon.setVisibility(VISIBLE);
                h5Icon.setTag(descUrl);
            } else {
                h5Icon.setVisibility(INVISIBLE);
            }
            descView.setText(StringUtils.toDisplayText(desc));
            // Runs after layout so getMeasuredHeight reflects the new text, and the activity check
            // skips the work on a finishing screen. For example, text measuring 60dp gets a 47dp
            // area and scrolls, while text measuring 20dp gets 30dp.
            descView.post(new Runnable() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }
                    // Clamp the scroll area height between 30dp and 47dp
                    ViewGroup.LayoutParams params2 = scrollView.getLayoutParams();
                    int textHeight = descView.getMeasuredHeight();
                    if (textHeight > DisplayUtils.dip2px(47.0f)) {
                        params2.height = DisplayUtils.dip2px(47.0f);
                    } else if (textHeight < DisplayUtils.dip2px(30.0f)) {
                        params2.height = DisplayUtils.dip2px(30.0f);
                    } else {
                        params2.height = textHeight;
                    }
                    scrollView.setLayoutParams(params2);
                }
            });
        }
    }

    public void hide() {
        if (scrollView != null) {
            // Resets to the top so the next description does not open part-way down.
            scrollView.scrollTo(0, 0);
        }
        setVisibility(GONE);
    }

    private boolean isActivityGone() {
        if (getContext() == null) {
            return true;
        }
        if (getContext() instanceof Activity) {
            return ((Activity) getContext()).isFinishing();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_desc_top_layout:
                openH5();
                break;
            default:
        }
    }

    private void openH5() {
        // Taps within 500 ms of the last accepted one are dropped. The time is recorded before the
        // icon check, so a tap while the icon is hidden also starts the interval.
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // isShown is false when the icon or any parent is not visible, which covers both an
        // INVISIBLE icon and a hidden view.
        if (h5Icon == null || !h5Icon.isShown() || h5Icon.getTag() == null) {
            return;
        }
        JumpUtils.H5Inner.create((String) h5Icon.getTag()).giftId(h5Param1).setLiveId(h5Param2).setAuthorId(h5Param3).start();
    }
}
