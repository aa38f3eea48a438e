package com.bralefen.checkin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.checkin.bean.CheckinData;
import com.bralefen.checkin.bean.CheckinItemBean;

/**
 * The row of the cycle's check-in days. A day is marked done when it is within the days checked in
 * this cycle; holding a day down reports it to the hover listener, lifting the finger ends it.
 */
public class CheckinGiftContainer extends LinearLayout {

    public interface OnHoverListener {
        void onHover(View v, CheckinItemBean giftItemData);

        void onHoverEnd();
    }

    private OnHoverListener hoverListener;

    public CheckinGiftContainer(Context context) {
        this(context, null);
    }

    public CheckinGiftContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnHoverListener(OnHoverListener listener) {
        this.hoverListener = listener;
    }

    public void setData(CheckinData data, boolean hoverable) {
        removeAllViews();
        if (data == null || data.rewardlist == null) {
            return;
        }
        for (final CheckinItemBean item : data.rewardlist) {
            TextView day = new TextView(getContext());
            day.setText(String.valueOf(item.day));
            day.setSelected(item.day <= data.cycledays);
            if (hoverable) {
                day.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (hoverListener == null) {
                            return false;
                        }
                        int action = event.getActionMasked();
                        if (action == MotionEvent.ACTION_DOWN) {
                            hoverListener.onHover(v, item);
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            hoverListener.onHoverEnd();
                        }
                        return true;
                    }
                });
            }
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
