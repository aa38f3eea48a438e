/*
 * Draws a fan-group level badge from a number, a name, an icon and a background, chosen by level
 * tier in setLevel. The layout is inflated in the constructor. onMeasure measures as usual, then
 * logs the width and height offered by the parent.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.LivingLog;

public class FansGroupLevelLabel extends LinearLayout {
    private ImageView levelIcon;
    private TextView levelNumberText;
    private TextView levelNameText;
    private ImageView backgroundView;
    private View badgeView;

    public FansGroupLevelLabel(Context context) {
        this(context, null);
    }

    public FansGroupLevelLabel(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansGroupLevelLabel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.girl_cardview_fans_group_level_label, this);
        levelIcon = (ImageView) findViewById(R.id.fans_group_number_label_icon);
        levelNumberText = (TextView) findViewById(R.id.fans_group_number_label_number);
        levelNameText = (TextView) findViewById(R.id.fans_group_number_label_name);
        backgroundView = (ImageView) findViewById(R.id.fans_group_number_label);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LivingLog.d("FansGroupLevel", " width: " + MeasureSpec.getSize(widthMeasureSpec));
        LivingLog.d("FansGroupLevel", " height: " + MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * The name text is always white; only the icon, the background and the number color change
     * with the tier. Example: level 15 falls in 11 to 20 and gets level_icon_11, level_label_bg3
     * and the blue number color.
     */
    public void setLevel(int level, String levelName) {
        Resources resources = getResources();
        levelNumberText.setText(String.valueOf(level));
        levelNameText.setText(levelName);
        levelNameText.setTextColor(Color.WHITE);
        // 等级分段：21 及以上、11-20、6-10、其余
        if (level >= 21) {
            levelIcon.setImageResource(R.drawable.level_icon_13);
            backgroundView.setBackgroundResource(R.drawable.level_label_bg1);
            levelNumberText.setTextColor(resources.getColor(R.color.fans_group_level_label_red));
        } else if (level >= 11 && level <= 20) {
            levelIcon.setImageResource(R.drawable.level_icon_11);
            backgroundView.setBackgroundResource(R.drawable.level_label_bg3);
            levelNumberText.setTextColor(resources.getColor(R.color.fans_group_level_label_blue));
        } else if (level >= 6 && level <= 10) {
            levelIcon.setImageResource(R.drawable.level_icon_14);
            backgroundView.setBackgroundResource(R.drawable.level_label_bg2);
            levelNumberText.setTextColor(resources.getColor(R.color.fans_group_level_label_gold));
        } else {
            // Levels 0 to 5 and any negative value take this last branch with the gray number
            // color.
            levelNumberText.setTextColor(resources.getColor(R.color.fans_group_level_label_gray));
            levelIcon.setImageResource(R.drawable.level_icon_12);
            backgroundView.setBackgroundResource(R.drawable.level_label_bg4);
        }
    }
}
