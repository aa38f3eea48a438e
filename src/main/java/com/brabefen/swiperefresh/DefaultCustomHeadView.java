/*
 * Header view for a pull-to-refresh layout. It inflates a fixed layout holding an arrow, a
 * progress bar, a status text and a time text, then redraws itself from state callbacks sent by
 * the layout. The constructor builds the views first and the two arrow rotations after them, so
 * both animations exist before any callback arrives. Each onStateChanged call compares the old and
 * new state values, then swaps which indicator is visible, runs or clears the arrow rotation, and
 * sets the status string.
 */
package com.brabefen.swiperefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.baseui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultCustomHeadView extends LinearLayout implements CustomSwipeRefreshLayout.CustomSwipeRefreshHeadLayout
{
    private LinearLayout headerLayout;
    
    private ProgressBar progressBar;
    
    private ImageView arrowView;
    
    private TextView statusText;
    
    private TextView timeText;
    
    private Animation.AnimationListener animationListener;
    
    private Animation rotateUpAnimation;
    
    private Animation rotateDownAnimation;
    
    /**
     * Duration in milliseconds of the upward rotation. The downward rotation uses the same 180 as
     * a literal, so the two values must be changed together.
     */
    private final int rotateDuration = 180;
    
    public DefaultCustomHeadView(Context context)
    {
        super(context);
        // LinearLayout skips its own drawing by default when it has no background; clearing that
        // flag lets this view's draw pass run.
        setWillNotDraw(false);
        initViews();
    }
    
    @Override
    public void onStateChanged(CustomSwipeRefreshLayout.State lastState, CustomSwipeRefreshLayout.State nowState)
    {
        int nowStateValue = nowState.getValue();
        int lastStateValue = lastState.getValue();
        // Repeated reports of the same state are ignored, so a drag that stays in one state does
        // not restart the arrow rotation or reset the texts.
        if(nowStateValue != lastStateValue)
        {
            // Visibility depends on the state being entered. 3 hides both views, 2 shows only the
            // progress bar, and any other value shows only the arrow.
            if(nowStateValue == 3)
            {
                arrowView.clearAnimation();
                arrowView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
            else if(nowStateValue == 2)
            {
                arrowView.clearAnimation();
                arrowView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
            switch (nowStateValue)
            {
            case 0:
                // Coming back from state 1 reverses the flip: the arrow turns from -180 to 0
                // degrees over 180 ms, undoing the upward rotation that was held.
                if(lastStateValue == 1)
                {
                    arrowView.startAnimation(rotateDownAnimation);
                }

                if(lastStateValue == 2)
                {
                    // Coming from state 2 there is no flipped arrow to undo, so any animation left
                    // on the arrow is simply dropped.
                    arrowView.clearAnimation();
                }
                statusText.setText(R.string.swipe_refresh_pull);
                break;
            case 1:
                if(lastStateValue != 1)
                {
                    arrowView.clearAnimation();
                    // Any running rotation is dropped before the upward turn from 0 to -180
                    // degrees starts.
                    arrowView.startAnimation(rotateUpAnimation);
                    statusText.setText(R.string.swipe_refresh_release);
                }
                break;
            case 2:
                statusText.setText(R.string.swipe_refresh_refreshing);
                // The time text is refreshed only when entering states 2 and 3.
                updateTimeText();
                break;
            case 3:
                statusText.setText(R.string.swipe_refresh_done);
                updateTimeText();
                break;
            }
        }
    }
    
    public String getLastUpdateText()
    {
        // A new formatter is built on each call using the default locale, and the label and the
        // current time are joined by one space.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String updateText = getResources().getString(R.string.swipe_refresh_last_update) + " " + sdf.format(date);
        return updateText;
    }
    
    public void initAnimations()
    {
        // Pivot 0.5/0.5 relative to itself turns the arrow about its own centre. Fill-after holds
        // it at -180 degrees once the animation ends, so it stays flipped until the down rotation
        // runs.
        rotateUpAnimation = new RotateAnimation(0.0F, -180F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateUpAnimation.setAnimationListener(animationListener);
        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateDownAnimation.setDuration(180L);
        rotateDownAnimation.setFillAfter(true);
    }
    
    public void initViews()
    {
        // -1 is MATCH_PARENT for both width and height, so the inflated header fills this view.
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(-1, -1);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null root returns the layout's own root view, which is then attached
        // with the params above.
        headerLayout = (LinearLayout)inflater.inflate(R.layout.swipe_refresh_default_head, null);
        addView(headerLayout, layoutParams);
        // Bottom gravity keeps the header content pinned to the lower edge when this view is
        // taller than its content.
        setGravity(Gravity.BOTTOM);
        // These lookups search the child that was just added, so they must come after addView.
        arrowView = (ImageView)findViewById(R.id.swipe_refresh_arrow);
        statusText = (TextView)findViewById(R.id.swipe_refresh_status);
        timeText = (TextView)findViewById(R.id.swipe_refresh_time);
        progressBar = (ProgressBar)findViewById(R.id.swipe_refresh_progress);
        // Animations are built last, and onStateChanged assumes that both already exist.
        initAnimations();
    }
    
    public void updateTimeText()
    {
        String time = getLastUpdateText();
        if(time == null)
        {
            timeText.setVisibility(View.GONE);
        }
        else
        {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(time);
        }
    }

}
