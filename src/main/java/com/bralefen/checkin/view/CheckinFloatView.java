package com.bralefen.checkin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.checkin.bean.CheckinRewardBean;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

/** The float over a hovered check-in day: one 51dp row per reward (its name and description). */
public class CheckinFloatView extends LinearLayout {

    public CheckinFloatView(Context context) {
        this(context, null);
    }

    public CheckinFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRewards(List<CheckinRewardBean> rewards) {
        removeAllViews();
        if (rewards == null) {
            return;
        }
        for (CheckinRewardBean reward : rewards) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setText(reward.name + "  " + (reward.text == null ? "" : reward.text));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(51)));
        }
    }
}
