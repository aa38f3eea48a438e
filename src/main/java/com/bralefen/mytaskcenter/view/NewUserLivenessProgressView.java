/*
 * Draws the same proportional stage track as the liveness view, with goal labels, dots and a
 * progress fill, but draws no icons itself. During onDraw it reports each stage to the listener
 * with the top-left of its icon slot, a status code and the stage's list index, so a hosting
 * layout can place its own icon views there. It has no touch handling.
 */
package com.bralefen.mytaskcenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.mytask.bean.NewMissionBean;
import com.bralefen.utils.DisplayUtils;

import java.util.List;

public class NewUserLivenessProgressView extends View {
    private Paint completedDotPaint;
    private Paint trackPaint, progressPaint, dotPaint, textPaint;
    private List<NewMissionBean.SubStageItem> subStages;
    private float progress, goal;
    private float scale;
    private LivenessGetRewardListener rewardListener;

    interface LivenessGetRewardListener {
        /**
         * Called once per stage on every draw, in list order, with index matching the stage's
         * position in sub_stage.
         */
        void onStageLayout(NewMissionBean.SubStageItem subStage, float x, float y, int status, int index);

        void onGetReward(NewMissionBean.SubStageItem subStageItem);
    }

    int strokeWidth = DisplayUtils.dp2px(4);
    int iconOffset = DisplayUtils.dp2px(5);
    int textOffset = DisplayUtils.dp2px(10);

    int labelOffset = DisplayUtils.dp2px(20);
    int halfIconSize = DisplayUtils.dp2px(22);
    int iconSize = DisplayUtils.dp2px(44);
    private float lastPointX;
    private int dotRadius = strokeWidth; // 圆点半径

    /**
     * Status codes passed to onStageLayout and compared by the hosting layout; they are static but
     * not final.
     */
    public static int stateClaimable = 1;
    public static int stateCompleted = 2;
    public static int statePending = 3;


    private void drawDot(Canvas canvas, int height, Float scale, int goal, Paint paint) {
        float x = goal * scale;
        int centerY = getCenterY(height);
        canvas.drawCircle(x, centerY, dotRadius, paint);
    }

    private int getCenterY(int height) {
        return height / 2 + textOffset;
    }


    /**
     * 按scaledDensity换算为px
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }


    public NewUserLivenessProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NewUserLivenessProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        dotPaint.setColor(getResources().getColor(R.color.xz));
        dotPaint.setAntiAlias(true);

        // 已完成的阶段圆点
        completedDotPaint = new Paint();
        completedDotPaint.setStyle(Paint.Style.FILL);
        completedDotPaint.setColor(getResources().getColor(R.color.ra));
        completedDotPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.xz));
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
            this.progress = Float.parseFloat(progress.num);
            // Float.parseFloat throws for a null or non-numeric num or goal; a null missionData
            // only stores the listener.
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
        // Pixels per goal unit: a 334 px track and goal 100 give 3.34, placing a stage at 50 at
        // 167; goal 0 gives an infinite scale.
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
        // Holds the track's y from this draw despite its name; the icon slots are placed above it.
        lastPointX = getCenterY(height);
        for (int i = 0; i < size; i++) {
            NewMissionBean.SubStageItem subStageItem = subStages.get(i);
            int goal = subStageItem.goal;
            if (progress >= goal) {
                // 已完成的阶段圆点
                drawDot(canvas, height, scale, goal, completedDotPaint);
            }
            // x is the slot's left edge, halfIconSize left of the point; y is its top, iconSize
            // plus iconOffset above the track.
            float x = goal * scale - halfIconSize;
            float centerY = lastPointX - iconSize - iconOffset;
            // reward_status 1 wins over mission_status 1, and anything else is pending; each
            // report is skipped while no listener is set.
            if (subStageItem.reward_status == 1) {
                if (rewardListener != null) {
                    rewardListener.onStageLayout(subStageItem, x, centerY, stateClaimable, i);
                }
            } else if (subStageItem.mission_status == 1) {
                if (rewardListener != null) {
                    rewardListener.onStageLayout(subStageItem, x, centerY, stateCompleted, i);
                }
            } else {
                // 未完成
                if (rewardListener != null) {
                    rewardListener.onStageLayout(subStageItem, x, centerY, statePending, i);
                }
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
}
