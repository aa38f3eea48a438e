/*
 * Row that shrinks the name to fit beside the avatar, level and badge views. After the normal
 * LinearLayout measure it sums the four children's widths, a 15dp margin and the right padding;
 * when that reaches the available width, the name is remeasured at exactly the leftover width and
 * centering is dropped, otherwise the children are centered.
 */
package com.bralefen.guard.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;

public class GuardInformationView extends LinearLayout {


    private final String TAG = GuardInformationView.class.getSimpleName();
    private TextView nameView;
    private View imageView;
    private View levelView;
    private View badgeView;

    public GuardInformationView(Context context) {
        super(context);
    }

    public GuardInformationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GuardInformationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Children are looked up here, so this view must be inflated from XML holding all four
        // ids; onMeasure reads them without null checks.
        super.onFinishInflate();
        nameView = findViewById(R.id.guard_information_name);
        imageView = findViewById(R.id.guard_avatar_view);
        levelView = findViewById(R.id.level_view);
        badgeView = findViewById(R.id.level_badge_view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int nameWidth = nameView.getMeasuredWidth();
        int imageWidth = imageView.getMeasuredWidth();
        int userLevelViewWidth = levelView.getMeasuredWidth();
        int width3 = badgeView.getMeasuredWidth();
        int marginWidth = DisplayUtils.dip2px(15f);
        LivingLog.d(TAG, "========start=========");
        LivingLog.d(TAG, "nameWidth:" + nameWidth);
        LivingLog.d(TAG, "imageWidth:" + imageWidth);
        LivingLog.d(TAG, "userLevelViewWidth: " + userLevelViewWidth);
        LivingLog.d(TAG, "width3:" + width3);
        LivingLog.d(TAG, "marginWidth:" + marginWidth);
        LivingLog.d(TAG, "measureWidth:" + width);
        LivingLog.d(TAG, "========end=========");

        // Example at 3x density: width 1080, right padding 30, image 120, level 150, badge 100,
        // margin 45; a 700px name gives 1145 >= 1080, so the name is remeasured at 1080 - 30 - 120
        // - 150 - 100 - 45 = 635.
        if (nameWidth + imageWidth + marginWidth + userLevelViewWidth + width3  + getPaddingRight() >= width) {
            int nameMaxWidth = width - getPaddingRight() - imageWidth - userLevelViewWidth - width3 - marginWidth;
            nameMaxWidth = MeasureSpec.makeMeasureSpec(nameMaxWidth, MeasureSpec.EXACTLY);
            setGravity(Gravity.NO_GRAVITY);
            // Only the name's measurement changes here; the parent keeps the size set by
            // super.onMeasure.
            nameView.measure(nameMaxWidth, heightMeasureSpec);
        } else {
            setGravity(Gravity.CENTER);
        }

    }
}
