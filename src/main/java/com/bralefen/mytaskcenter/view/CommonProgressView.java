/*
 * Draws a horizontal staged progress track: a base line, labelled stage points, a filled segment
 * up to the current progress, and a marker bitmap at the final point that can be tapped. setData
 * stores the stage list and numeric progress, and puts a zero stage in front when the first goal
 * is not zero. onDraw then spaces the points evenly, not in proportion to their goals. onDraw
 * records the final point's x in lastPointX, and onTouchEvent reads it to hit-test a release and
 * pass the last stage to the reward listener.
 */
package com.bralefen.mytaskcenter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralefen.R;
import com.bralefen.mytask.bean.NewMissionBean;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonProgressView extends View {

    interface CommonGetRewardListener {
        void onGetReward(NewMissionBean.SubStageItem subStageItem);
    }

    private Paint trackPaint, progressPaint, dotPaint, completedDotPaint, textPaint, completedTextPaint;

    private int dotRadius = 4; // 圆点半径

    /**
     * Worked out once from dotRadius when the field is set, so changing dotRadius later leaves it
     * alone; with 4 it is 8 px. Like dotRadius and startMargin it is a raw pixel value, not
     * converted from dp.
     */
    private int stepSpacing = (int) (dotRadius * 2); // 分段间距

    private int startMargin = 10;

    private Bitmap markerBitmap;  // 标志图标

    private Bitmap scaledMarker;

    private List<NewMissionBean.SubStageItem> subStages = new ArrayList<>();

    private float progress;

    private CommonGetRewardListener rewardListener;

    /**
     * X of the final point from the latest onDraw, 0 before the first draw; onTouchEvent centres
     * its hit area on it.
     */
    private int lastPointX;


    private int trackColor; // 进度条底色
    private int progressColor; // 进度条
    private int dotColor; // 数字标记点颜色
    private int completedDotColor; // 已完成标记点颜色
    private int textColor; // 数字文案颜色
    private int completedTextColor; // 已完成数字文案颜色


    // 首个阶段的目标不为0时，补在最前面的起点
    private NewMissionBean.SubStageItem initialStage = new NewMissionBean.SubStageItem(0, "0");


    public CommonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each colour comes from the styleable attributes and falls back to a resource colour when
        // the layout does not set it; recycle hands the TypedArray back once the values are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.d);
        trackColor = typedArray.getColor(2, getResources().getColor(R.color.ly));
        progressColor = typedArray.getColor(3, getResources().getColor(R.color.s8));
        dotColor = typedArray.getColor(0, getResources().getColor(R.color.ly));
        completedDotColor = typedArray.getColor(1, getResources().getColor(R.color.s8));
        textColor = typedArray.getColor(4, getResources().getColor(R.color.lq));
        completedTextColor = typedArray.getColor(3, getResources().getColor(R.color.s8));
        typedArray.recycle();
        // Must run after the colours are read, because each Paint copies its colour when it is
        // built.
        initPaints();
    }

    int verticalOffset = DisplayUtils.dp2px(5);
    int halfIconSize = DisplayUtils.dp2px(12);
    int labelOffset = DisplayUtils.dp2px(20);
    int iconSize = DisplayUtils.dp2px(24);

    /**
     * 绘制最后一个点的标志图标
     */
    private void drawLastIcon(Canvas canvas, int height, int spacing, int i) {
        // Centres the scaled marker on the final point and records that point's x for touch
        // handling; the bitmap is rescaled from the decoded source on every call.
        int centerY = getPointY(height);
        lastPointX = getPointX(i, spacing);
        if (markerBitmap != null) {
            scaledMarker = scaleBitmap(markerBitmap, iconSize, iconSize);
            if (scaledMarker != null) {
                canvas.drawBitmap(scaledMarker, lastPointX - halfIconSize, centerY - halfIconSize, null);
            }
        }
    }

    /**
     * 计算x轴上该点的位置
     */
    private int getPointX(int i, int spacing) {
        // The first point sits at startMargin; a later point adds i gaps of spacing, i - 1 step
        // gaps and one dotRadius. Example: startMargin 10, spacing 109, stepSpacing 8, dotRadius 4
        // give 123 for i 1 and 240 for i 2.
        int x = startMargin;
        if (i != 0) {
            x = startMargin + (i - 1) * stepSpacing + dotRadius + spacing * i;
        }
        return x;
    }

    private int getPointY(int height) {
        return height / 2 - verticalOffset;
    }

    private void drawDot(Canvas canvas, int height, int spacing, int i, Paint paint) {
        int x = getPointX(i, spacing);
        int centerY = getPointY(height);
        canvas.drawCircle(x, centerY, dotRadius, paint);
    }

    private void drawLabel(Canvas canvas, int height, int spacing, int i, Paint paint, String text) {
        if (!TextUtils.isEmpty(text)) {
            int x = getPointX(i, spacing);
            int centerY = getPointY(height);
            float halfTextWidth = getTextHalfWidth(text);
            int y = centerY + labelOffset;
            canvas.drawText(text, x - halfTextWidth, y, paint);
        }
    }

    /**
     * 按scaledDensity换算为px
     */
    public static int dp2px(Context context, float dpVal) {
        // Uses scaledDensity, so text sizes follow the user's font scale; adding 0.5 before
        // truncating rounds, so 10 at 2.75 gives 27.5 + 0.5, which truncates to 28.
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

    public CommonProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public float getTextHalfWidth(String text) {
        return completedTextPaint.measureText(text) / 2;
    }

    /**
     * 画笔初始化
     */
    public void initPaints() {
        // 底色进度条
        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(3);

        // 进度条
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(3);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);
        dotPaint.setAntiAlias(true);

        completedDotPaint = new Paint();
        completedDotPaint.setStyle(Paint.Style.FILL);
        completedDotPaint.setColor(completedDotColor);
        completedDotPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(dp2px(getContext(), 10));

        completedTextPaint = new Paint();
        completedTextPaint.setColor(completedTextColor);
        completedTextPaint.setTextSize(dp2px(getContext(), 10));

        markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cem);
    }

    /**
     * 设置任务数据，分阶视图
     */
    public void setData(NewMissionBean missionData, CommonGetRewardListener rewardListener) {
        // The listener is stored even when the data is rejected below, and a rejected call keeps
        // the previous stages and progress.
        this.rewardListener = rewardListener;
        NewMissionBean.Progress progress = missionData.progress;
        if (progress == null || progress.goal == null || missionData.sub_stage == null || missionData.sub_stage.size() < 1) {
            return;
        }
        subStages = missionData.sub_stage;
        // Inserts the shared zero stage into the mission's own list, so the track starts at goal 0
        // and index 0 becomes the bare start point.
        if (subStages.get(0).goal != 0) {
            subStages.add(0, initialStage);
        }
        // Float.parseFloat throws if num is null or not numeric. No redraw is requested here; the
        // values take effect on the next onDraw.
        this.progress = Float.parseFloat(progress.num);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (subStages == null || subStages.size() < 1) {
            return;
        }
        int length = subStages.size();
        int allLength = width - halfIconSize;
        // Spacing divides by length - 1 in integer arithmetic; a single stage keeps the whole track.
        // Example: width 400, halfIconSize 36 and 4 stages give 364 - 20 - 16 = 328, so spacing is
        // 109.
        int trackLength = allLength - startMargin * 2 - (length - 2) * stepSpacing;
        int spacing = length > 1 ? trackLength / (length - 1) : trackLength;
        // 绘制底色进度条
        canvas.drawLine(startMargin, getPointY(height), width - startMargin - halfIconSize, getPointY(height), trackPaint);
        //第一步，先画未点亮的阶段点和文案
        for (int i = 0; i < length; i++) {
            NewMissionBean.SubStageItem subStageItem = subStages.get(i);
            if (subStageItem == null) {
                continue;
            }
            // 阶段文案
            drawLabel(canvas, height, spacing, i, textPaint, subStageItem.text);
            // The first and last points get no dot: the start stays bare and the last shows the
            // marker icon instead.
            if (i != 0 && i != length - 1) {
                // 阶段圆点
                drawDot(canvas, height, spacing, i, dotPaint);
            }
        }
        //第二步，画进度条
        float progressLimitPointX = startMargin;
        // 计算进度条终点
        for (int i = 0; i < length -1; i++) {
            // Walks every adjacent pair and keeps the last match. Example: goals 0, 10, 20,
            // progress 15, spacing 100, stepSpacing 8: pair 0 gives 10 + 108 = 118, then pair 1
            // gives 10 + 108 + 5 / 10 * 100 = 168. Progress at or below the first goal leaves
            // startMargin.
            int previousGoal = subStages.get(i).goal;
            int nextGoal = subStages.get(i + 1).goal;
            if (progress > previousGoal && progress <= nextGoal) {
                // progress is a float, so the fraction is not truncated; two equal goals can never
                // meet the condition, so the divisor here is never zero.
                progressLimitPointX = startMargin + (spacing + stepSpacing) * i + (progress - previousGoal) / (nextGoal - previousGoal) * spacing;
            } else if (progress > nextGoal) {
                progressLimitPointX = startMargin + (spacing + stepSpacing) * (i + 1);
            }
        }
        canvas.drawLine(startMargin, getPointY(height), progressLimitPointX, getPointY(height), progressPaint);

        //第三步，再画被点亮的阶段点和文案
        for (int i = 0; i < length; i++) {
            NewMissionBean.SubStageItem subStageItem = subStages.get(i);
            if (subStageItem == null) {
                continue;
            }
            if (progress >= subStageItem.goal) {
                drawLabel(canvas, height, spacing, i, completedTextPaint, subStageItem.text);
                if (i != 0 && i != length - 1) {
                    // 点亮的阶段点
                    drawDot(canvas, height, spacing, i, completedDotPaint);
                }
            }
            // 最后一个点，标志图标
            if (i == length - 1) {
                drawLastIcon(canvas, height, spacing, i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getSuggestedMinimumWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float eventX = event.getX();
        // Only the release is checked, and only on x: any y inside the view counts if x falls
        // within halfIconSize of the marker's centre.
        if (action == MotionEvent.ACTION_UP) {
            if (eventX > lastPointX - halfIconSize && eventX < lastPointX + halfIconSize) {
                if (subStages != null && subStages.size() > 0) {
                    NewMissionBean.SubStageItem subStageItem = subStages.get(subStages.size() - 1);
                    rewardListener.onGetReward(subStageItem);
                }
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view, so ACTION_UP arrives.
        return true;
    }
}
