/*
 * Hosts the stage track and a row of remote-image stage icons inside an inflated layout. setData
 * builds one clickable SimpleDraweeView per stage in the container, in sub_stage order, and
 * registers this view as the track's listener. When the track draws, it calls onStageLayout for
 * each stage; this moves the icon at the same index to the reported x and loads the image for the
 * stage's status. Tapping an icon passes its stage to the listener given to setData.
 */
package com.bralefen.mytaskcenter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.mytask.bean.NewMissionBean;
import com.bralefen.utils.DisplayUtils;

public class NewUserProgressView extends RelativeLayout implements NewUserLivenessProgressView.LivenessGetRewardListener {
    private NewUserLivenessProgressView.LivenessGetRewardListener rewardListener = null;

    private RelativeLayout container;
    private NewUserLivenessProgressView livenessView;

    public NewUserProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewUserProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // The inflated layout must contain both ids, since later calls use these fields without
        // null checks.
        LayoutInflater.from(context).inflate(R.layout.aag, this, true);
        container = findViewById(R.id.d5l);
        livenessView = findViewById(R.id.ev9);
    }

    @Override
    public void onStageLayout(NewMissionBean.SubStageItem subStage, float x, float y, int status, int index) {
        try {
            // Relies on children having been added in sub_stage order so index i is stage i; a
            // missing or non-drawee child throws here and is caught, leaving that stage without an
            // icon.
            SimpleDraweeView imageView = (SimpleDraweeView) container.getChildAt(index);
            loadStageIcon(subStage, imageView, status);
            // Only x is applied; the reported y is not used, so vertical placement comes from the
            // layout params.
            imageView.setX(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadStageIcon(NewMissionBean.SubStageItem subStage, SimpleDraweeView imageView, int status) {
        String icon = null;
        // Tries the status-specific URL first, then the stage's own icon, then a bundled drawable
        // for the status; an unknown status with no URL loads nothing.
        if (subStage != null && subStage.mission_icon != null) {
            if (status == NewUserLivenessProgressView.stateClaimable) {
                icon = subStage.mission_icon.finished_received;
            } else if (status == NewUserLivenessProgressView.stateCompleted) {
                icon = subStage.mission_icon.finished_not_received;
            } else if (status == NewUserLivenessProgressView.statePending) {
                icon = subStage.mission_icon.unfinished;
            }
        }
        if (TextUtils.isEmpty(icon) && subStage != null) {
            // 兜底使用阶段自带的图标
            icon = subStage.icon;
        }
        if (!TextUtils.isEmpty(icon)) {
            FrescoImageLoader.getInstance().loadImage(imageView, icon, "new_user");
        } else {
            if (status == NewUserLivenessProgressView.stateClaimable) {
                FrescoImageLoader.getInstance().loadDrawableRes(imageView, R.drawable.cek);
            } else if (status == NewUserLivenessProgressView.stateCompleted) {
                FrescoImageLoader.getInstance().loadDrawableRes(imageView, R.drawable.cem);
            } else if (status == NewUserLivenessProgressView.statePending) {
                FrescoImageLoader.getInstance().loadDrawableRes(imageView, R.drawable.cel);
            }
        }
    }

    @Override
    public void onGetReward(NewMissionBean.SubStageItem subStageItem) {
        if (rewardListener != null) {
            rewardListener.onGetReward(subStageItem);
        }
    }

    public void setData(NewMissionBean missionData, NewUserLivenessProgressView.LivenessGetRewardListener rewardListener) {
        // Old icons are removed first, so each setData starts from an empty container.
        container.removeAllViews();
        this.rewardListener = rewardListener;
        // Passing this view as the track's listener routes its stage callbacks to onStageLayout;
        // the track handles a null missionData itself.
        livenessView.setData(missionData, this);
        if (missionData == null || missionData.sub_stage == null) {
            return;
        }
        for (int i = 0; i < missionData.sub_stage.size(); i++) {
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            // 44 dp wide to match the track's iconSize, at full container height.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.dp2px(44), ViewGroup.LayoutParams.MATCH_PARENT));
            // The tag carries the stage, so the shared click handler knows which one was tapped.
            imageView.setTag(missionData.sub_stage.get(i));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewMissionBean.SubStageItem subStageItem = (NewMissionBean.SubStageItem) v.getTag();
                    if (NewUserProgressView.this.rewardListener != null) {
                        NewUserProgressView.this.rewardListener.onGetReward(subStageItem);
                    }
                }
            });
            container.addView(imageView);
        }
    }
}
