/*
 * Draws a heart bitmap filled from the bottom up in proportion to progress over max, with the
 * outline bitmap drawn on top of the fill. Both bitmaps and max are loaded once at construction,
 * and onDraw rebuilds the source and destination rectangles from the current progress on every
 * pass. setProgress clamps the value and, when BarStateManager does not report self and the value
 * rises, hands off to animateProgress. That method runs a timed flip sequence that shows a full
 * heart, resets it to empty and then counts progress up to the target, invalidating on each step.
 */
package com.bralefen.bar.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;

//条缘分值的心
public class BarRelationHeartView extends View {
    /**
     * Kept within 0..max by setProgress; during an animation it is written directly by the
     * animator callbacks.
     */
    private int progress = 0;
    private int max = 100;

    private Bitmap emptyHeart = null;
    private Bitmap fullHeart = null;

    /**
     * Reused across draws so onDraw does not allocate a new Rect each frame.
     */
    private Rect destRect = null;
    private Rect srcRect = null;

    public BarRelationHeartView(Context context) {
        super(context);
        init();
    }

    public BarRelationHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarRelationHeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (fullHeart == null) {
            fullHeart = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_full_heart3x);
        }
        if (emptyHeart == null) {
            emptyHeart = BitmapFactory.decodeResource(getResources(), R.drawable.icon_bar_empty_heart3x);
        }

        // Overwrites the default of 100 with the value from BarResManager.
        this.max = BarResManager.getInstance().getMaxRelationValue();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // Float cast avoids integer division, which would give 0 for any progress below max.
        float progressRatio = (float)this.progress / this.max;
        //画心的动画

        int top = (int) (height - progressRatio * height);
        // Destination is the bottom slice of the view: with height 100 and progress 30 of 100, top
        // is 70, so rows 70 to 100 are filled.
        if (destRect == null) {
            destRect = new Rect(0, top, width, height);
        } else {
            destRect.set(0, top, width, height);
        }

        int fullHeartWidth = fullHeart.getWidth();
        int fullHeartHeight = fullHeart.getHeight();
        // Same ratio applied to the bitmap's own height, so the matching bottom slice is sampled;
        // a 300 px bitmap at 0.3 gives srcTop 210.
        int srcTop = (int) (fullHeartHeight - progressRatio * fullHeartHeight);
        if (this.srcRect == null) {
            srcRect = new Rect(0, srcTop, fullHeartWidth, fullHeartHeight);
        } else {
            this.srcRect.set(0, srcTop, fullHeartWidth, fullHeartHeight);
        }
        // The outline is drawn afterwards at its natural size from the top-left corner, so it sits
        // over the partial fill.
        canvas.drawBitmap(fullHeart, this.srcRect, destRect, null);

        //画心的轮廓
        canvas.drawBitmap(emptyHeart, 0, 0, null);
    }

    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }

        if (progress > max) {
            progress = max;
        }

        // Self progress is applied at once; for others only an increase animates, and a decrease
        // or equal value is set directly.
        if (BarStateManager.getInstance().isSelf()) {
            //自己的进度 需要立即刷新
            this.progress = progress;
            this.invalidate();
        } else {
            // 别人的进度 要做动画
            if (progress > this.progress) {
                animateProgress(progress);
            } else {
                this.progress = progress;
                invalidate();
            }
        }
    }

    private void animateProgress(final int progress) {
        //直接满格
        this.progress = max;
        // Shows a full heart first, before the growth animation restarts from zero.
        this.invalidate();

        //放大
        ObjectAnimator zoomXInFirstAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f);
        // All animators are started together by the AnimatorSet, so their order comes only from
        // these durations and start delays.
        zoomXInFirstAnimator.setDuration(200L);
        ObjectAnimator zoomYInFirstAnimator = ObjectAnimator.ofFloat(this, "scaleY",  1F, 1.2f);
        zoomYInFirstAnimator.setDuration(200L);

        //旋转
        int rotationYStart = (int) (0 + zoomXInFirstAnimator.getDuration() + 50L);

        // Starts at 250 ms, 50 ms after the 200 ms zoom ends, and finishes at 450 ms.
        ObjectAnimator rotationYAnimator = ObjectAnimator.ofFloat(this, "rotationY", 0f, 180f);
        rotationYAnimator.setDuration(200L);
        rotationYAnimator.setStartDelay(rotationYStart);
        rotationYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //重新设置采样矩形区域 准备真正的动画
                BarRelationHeartView.this.progress = 0;
                // Empties the heart at the end of the flip, so the count-up that begins at the
                // same moment starts from a blank fill.
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //等待重置矩形区域
        int zoomAgainStart = (int) (rotationYStart + rotationYAnimator.getDuration() );

        //恢复动画
        ObjectAnimator zoomXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.2f, 1f);
        // The 1 ms scale and rotation animators snap the view back to normal size and angle at 450
        // ms.
        zoomXAnimator.setDuration(1L);
        zoomXAnimator.setStartDelay(zoomAgainStart);

        ObjectAnimator zoomYAnimator = ObjectAnimator.ofFloat(this, "scaleY",  1.2F, 1f);
        zoomYAnimator.setDuration(1L);
        zoomYAnimator.setStartDelay(zoomAgainStart);
        ObjectAnimator rotationYAgainAnimator = ObjectAnimator.ofFloat(this, "rotationY", 180f, 0f);
        rotationYAgainAnimator.setDuration(1L);
        rotationYAgainAnimator.setStartDelay(zoomAgainStart);

        //进度从0增长到目标值
        ValueAnimator progressAnimator = ValueAnimator.ofInt(0, progress);
        // Duration scales with the target, so 50 of 100 grows over 500 ms and a full heart over
        // 1000 ms.
        progressAnimator.setDuration((long) (((float)progress / max) * 1000));
        progressAnimator.setStartDelay(zoomAgainStart);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animated value becomes the drawn progress, and invalidate redraws the fill
                // height.
                int currentProgress = (Integer) animation.getAnimatedValue();
                BarRelationHeartView.this.progress = currentProgress;
                invalidate();
            }
        });


        //合成动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(zoomXInFirstAnimator).with(zoomYInFirstAnimator).with(rotationYAnimator)
                .with(zoomXAnimator).with(zoomYAnimator).with(rotationYAgainAnimator).with(progressAnimator);
        animatorSet.start();
    }
}
