/*
 * Draws a progress track whose stage points are placed in proportion to their goals against the
 * mission's total goal. It labels each point with its goal number, fills the track up to the
 * current progress, and draws a status icon above each stage. setData parses progress and the
 * total goal; onDraw works out scale from the view width and stores it with the track's y, and
 * onTouchEvent reuses both to find which stage icon a release lands on. A stage whose
 * mission_status is 1, without reward_status 1, goes to the listener through onStagePosition
 * instead of being drawn.
 */
package com.bralefen.mytaskcenter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.mytask.bean.NewMissionBean;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class LivenessProgressView extends View {
    private Paint completedDotPaint;
    private Paint trackPaint, progressPaint, dotPaint, textPaint;
    private Bitmap markerBitmap, iconBitmap;  // 标志图标
    private List<NewMissionBean.SubStageItem> subStages;
    /**
     * Both are parsed from the mission's progress strings; goal is the total that spans the whole
     * track width.
     */
    private float progress, goal;
    /**
     * Pixels per goal unit, set in onDraw and read by onTouchEvent; 0 before the first draw, which
     * puts every hit area at x 0.
     */
    private float scale;
    private LivenessGetRewardListener rewardListener;

    int strokeWidth = DisplayUtils.dp2px(4);
    int iconOffset = DisplayUtils.dp2px(5);
    int textOffset = DisplayUtils.dp2px(10);

    int labelOffset = DisplayUtils.dp2px(20);
    int halfIconSize = DisplayUtils.dp2px(22);
    int iconSize = DisplayUtils.dp2px(44);
    /**
     * Holds the track's y from the latest onDraw despite its name; touches above it count as icon
     * taps.
     */
    private float lastPointX;
    /**
     * Set after strokeWidth in declaration order, so each dot's radius equals the track's
     * thickness.
     */
    private int dotRadius = strokeWidth; // 圆点半径


    private void drawDot(Canvas canvas, int height, Float scale, int goal, Paint paint) {
        float x = goal * scale;
        int centerY = getCenterY(height);
        canvas.drawCircle(x, centerY, dotRadius, paint);
    }

    private int getCenterY(int height) {
        // The track sits textOffset below the middle, which leaves room above it for the stage
        // icons.
        return height / 2 + textOffset;
    }

    private void drawIcon(Canvas canvas, float x, float centerY) {
        if (markerBitmap != null) {
            iconBitmap = scaleBitmap(markerBitmap, iconSize, iconSize);
            if (iconBitmap != null) {
                // x and centerY give the bitmap's top-left corner, not its centre.
                canvas.drawBitmap(iconBitmap, x, centerY, null);
            }
        }
    }


    /**
     * 按scaledDensity换算为px
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    public LivenessProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LivenessProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public float getTextHalfWidth(String text) {
        return textPaint.measureText(text) / 2;
    }

    /**
     * 画笔初始化
     */
    public void initPaints() {
        // 阶段圆点
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(getResources().getColor(R.color.u9));
        dotPaint.setAntiAlias(true);

        // 已完成的阶段圆点
        completedDotPaint = new Paint();
        completedDotPaint.setStyle(Paint.Style.FILL);
        completedDotPaint.setColor(getResources().getColor(R.color.ra));
        completedDotPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.u9));
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setColor(getResources().getColor(R.color.ra));
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.lq));
        textPaint.setTextSize(dp2px(getContext(), 10));
    }

    /**
     * 设置任务数据，活跃任务
     */
    public void setData(NewMissionBean missionData, LivenessGetRewardListener rewardListener) {
        this.rewardListener = rewardListener;
        if (missionData != null) {
            NewMissionBean.Progress progress = missionData.progress;
            if (progress == null || progress.goal == null || missionData.sub_stage == null || missionData.sub_stage.size() < 1) {
                return;
            }
            subStages = missionData.sub_stage;
            // Float.parseFloat throws for a null or non-numeric num or goal; a null missionData
            // only stores the listener.
            this.progress = Float.parseFloat(progress.num);
            goal = Float.parseFloat(progress.goal);

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        int trackWidth = width - halfIconSize;
        if (subStages == null || subStages.size() < 1) {
            return;
        }
        int size = subStages.size();
        // Float division: width 400, halfIconSize 66 and goal 100 give 3.34 px per unit, so a
        // stage at 50 sits at 167; a goal of 0 gives an infinite scale, not an exception.
        scale = trackWidth / goal;
        // 底色进度条
        canvas.drawLine(0, getCenterY(height), trackWidth, getCenterY(height), trackPaint);
        for (int i = 0; i < size; i++) {
            int goal = subStages.get(i).goal;
            float x = goal * scale;
            canvas.drawText(String.valueOf(goal), x - getTextHalfWidth(String.valueOf(goal)), getCenterY(height) + labelOffset, textPaint);
            drawDot(canvas, height, scale, goal, dotPaint);
        }
        // 画进度条
        canvas.drawLine(0, getCenterY(height), progress * scale, getCenterY(height), progressPaint);
        lastPointX = getCenterY(height);
        for (int i = 0; i < size; i++) {
            NewMissionBean.SubStageItem subStageItem = subStages.get(i);
            int goal = subStageItem.goal;
            if (progress >= goal) {
                // 已完成的阶段圆点
                drawDot(canvas, height, scale, goal, completedDotPaint);
            }
            // Centres the icon on the stage point; its top is iconSize plus iconOffset above the
            // track, so its bottom ends iconOffset above the line.
            float x = goal * scale - halfIconSize;
            float centerY = lastPointX - iconSize - iconOffset;
            // reward_status is checked first, so a stage with both flags set gets this icon.
            if (subStageItem.reward_status == 1) {
                markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cek);
                drawIcon(canvas, x, centerY);
            } else if (subStageItem.mission_status == 1) {
                // 由监听者在该位置处理
                markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cem);
                // The listener gets the top-left where the icon would go; nothing is drawn for
                // this stage here.
                rewardListener.onStagePosition(x, centerY);
            } else {
                // 未完成
                markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cel);
                drawIcon(canvas, x, centerY);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getSuggestedMinimumWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @Nullable
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float clickX = event.getX();
        float clickY = event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP && subStages != null) {
            for (int i = 0; i < subStages.size(); i++) {
                NewMissionBean.SubStageItem subStageItem = subStages.get(i);
                if (subStageItem == null) {
                    continue;
                }
                float iconX = subStageItem.goal * scale;
                // The hit area is halfIconSize either side of the stage point and anywhere above
                // the track; overlapping stages each fire, in list order.
                if (clickX > iconX - halfIconSize && clickX < iconX + halfIconSize && clickY < lastPointX) {
                    rewardListener.onGetReward(subStageItem);
                }
            }
        }
        return true;
    }

    /**
     * onStagePosition is called from onDraw, once per qualifying stage on each draw; onGetReward
     * on a tap above a stage.
     */
    interface LivenessGetRewardListener {
        void onStagePosition(float x, float y);

        void onGetReward(NewMissionBean.SubStageItem subStageItem);
    }
}
