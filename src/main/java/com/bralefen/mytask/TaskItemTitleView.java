/*
 * A section header row: it inflates its layout, caches the title text view and a color bar, and
 * lets callers set the title text and the bar's color.
 */
package com.bralefen.mytask;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

/**
 * 任务标题
 */
public class TaskItemTitleView extends RelativeLayout {

    private TextView titleText;
    private View colorBar;

    public TaskItemTitleView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_mytask_title_item, this, true);
        initViews();
    }

    public TaskItemTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_mytask_title_item, this, true);
        initViews();
    }


    public void initViews() {
        titleText = (TextView) findViewById(R.id.text_item_title);
        colorBar = findViewById(R.id.color_bar);
    }


    public void setTitle(String text) {
        titleText.setText(text);
    }

    /**
     * A null or empty color keeps the default. A string that Color.parseColor rejects throws
     * IllegalArgumentException, which is caught, and the default is used again, so the bar always
     * gets a color.
     */
    public void setBarColor(String color) {
        int code = Color.parseColor("#FFFEC541");
        if (!TextUtils.isEmpty(color)) {
            try {
                code = Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                code = Color.parseColor("#FFFEC541");
            }
        }
        colorBar.setBackgroundColor(code);
    }

}
