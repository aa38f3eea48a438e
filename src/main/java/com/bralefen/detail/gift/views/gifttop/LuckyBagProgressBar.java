/*
 * A horizontal progress bar for the lucky bag prize pool. setProgress takes a percentage, sizes
 * the fill image from the bar's current width and writes either the value or a status text.
 * setConfig can replace the fill with a two-colour gradient. The width comes from getWidth, so a
 * fill appears only once the bar has been laid out.
 */
package com.bralefen.detail.gift.views.gifttop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.imgift.manager.top.luckybag.LuckyBagConfigBean;
import com.bralefen.utils.StringUtils;

import java.text.DecimalFormat;

public class LuckyBagProgressBar extends RelativeLayout {

    public TextView progressText;
    private ImageView progressImage;
    /** The thumb at the end of the filled part; the gift bar's lucky bag pulses it near a full pool. */
    public ImageView thumbView;

    /**
     * Status text shown from 95 percent up; it is read once at construction.
     */
    private final String fullText;

    public LuckyBagProgressBar(Context context) {
        this(context, null);
    }

    public LuckyBagProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyBagProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fullText = StringUtils.getString(R.string.luckybag_prize_pool_will_be_full);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lucky_bag_progress_bar, this);
        progressText = (TextView) findViewById(R.id.lucky_bag_progress_tv);
        progressImage = (ImageView) findViewById(R.id.lucky_bag_progress_iv);
        thumbView = (ImageView) findViewById(R.id.lucky_bag_progress_thumb);
    }

    public void setProgress(float ratio) {
        // Any ratio strictly between 0 and 3 is drawn as 3 so a small pool still shows a sliver,
        // while 0 itself stays 0.
        if (ratio > 0 && ratio < 3) {
            ratio = 3;
        }
        float percent = ratio / 100f;
        int w = getWidth();
        LayoutParams params = (LayoutParams) progressImage.getLayoutParams();
        // The fill width is the whole width minus the truncated unfilled part. With w at 300 and a
        // ratio of 50, that is 300 - 150 = 150; with a ratio of 1 raised to 3, it is 300 - (int)
        // 291 = 9.
        params.width = w - ((int) (w * (1 - percent)));
        progressImage.setLayoutParams(params);
        progressImage.postInvalidate();

        if (ratio < 95) {
            // Two decimals are shown, so 42.5 appears as 42.50%; a ratio of 0 shows the loading
            // text instead of 0.00%.
            DecimalFormat df = new DecimalFormat("##0.00");
            String value = df.format(ratio) + "%";
            if (ratio == 0) {
                progressText.setText("加载中...");
            } else {
                progressText.setText(value);
            }
            progressText.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            // From 95 up, the number is replaced by the nearly-full text in its own colour.
            progressText.setText(fullText);
            progressText.setTextColor(Color.parseColor("#FFF3A5"));
        }
    }

    /**
     * The configured look: the filled part runs from progressLeftColor to progressRightColor. When
     * either colour does not parse, the default fill stays.
     */
    public void setConfig(LuckyBagConfigBean config) {
        // Both colours must be present; otherwise the current fill is kept.
        if (config == null || config.progressLeftColor == null || config.progressRightColor == null) {
            return;
        }
        int left;
        int right;
        try {
            left = Color.parseColor(config.progressLeftColor);
            right = Color.parseColor(config.progressRightColor);
        } catch (IllegalArgumentException e) {
            return;
        }
        progressImage.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{left, right}));
    }
}
