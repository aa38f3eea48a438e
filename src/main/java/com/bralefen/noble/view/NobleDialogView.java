package com.bralefen.noble.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.push.bean.PushNobleBean;

/**
 * The dialog over the noble upgrade video: the new noble's name and level. NobleUpActivity sizes
 * it to the video's design canvas and hands the scale on, which sizes the text with it.
 */
public class NobleDialogView extends LinearLayout {
    private static final float NAME_SP = 28f;
    private static final float LEVEL_SP = 18f;
    private final TextView nameView;
    private final TextView levelView;

    public NobleDialogView(Context context) {
        this(context, null);
    }

    public NobleDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        levelView = new TextView(context);
        levelView.setGravity(Gravity.CENTER);
        addView(nameView);
        addView(levelView);
        setScale(1f);
    }

    public void setData(PushNobleBean bean) {
        PushNobleBean.NobleConfig config = bean == null ? null : bean.noble_config;
        nameView.setText(config == null || config.name == null ? "" : config.name);
        levelView.setText(config == null ? "" : "Lv." + config.level);
    }

    public void setScale(float scale) {
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, NAME_SP * scale);
        levelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, LEVEL_SP * scale);
    }
}
