/*
 * Renders one task row: an icon, a description, a text slot for the title or the award, and an
 * action button whose label, style and enabled flag follow a state from 0 to 3 derived from the
 * mission. bindMission stores the NewMissionBean and refreshes the row. Tapping the button opens
 * the mission's btn_uri link in state 1 or claims the reward in state 2. A successful claim marks
 * the bound bean finished in place, shows the returned award text, notifies
 * IContentItemReceiveAwardListener and may open a sign-in or rewards dialog whose dismissal is
 * also reported.
 */
package com.bralefen.mytask.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.mytask.bean.NewMissionBean;
import com.bralefen.mytask.bean.TaskRewardBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TaskAdItemContentView extends RelativeLayout implements View.OnClickListener {

    private String logTag = TaskAdItemContentView.class.getSimpleName();

    /**
     * Used for the network check, toasts and reward dialogs; dialogs are skipped once it is
     * finishing.
     */
    private Activity activity;

    /**
     * Set by bindMission and changed by reward handling; before binding, state is 0, so a tap does
     * nothing.
     */
    private NewMissionBean mission;
    private SimpleDraweeView iconView;
    private TextView descView;
    private ImageView statusIcon;
    private TextView actionButton;

    private TextView awardDescView;
    private int maxAwardWidth;

    // 0: 未完成 1: 去完成 2: 领取 3: 已领取
    private int state = 0;

    /**
     * Each callback site checks it for null, so leaving it unset only skips notifications.
     */
    IContentItemReceiveAwardListener awardListener;

    public TaskAdItemContentView(Activity activity) {
        super(activity);
        this.activity = activity;
        initView(activity);
    }

    /**
     * Derives state from mission_status, reward_status and settings.btn_uri. Status 0 without a
     * link gives 0, or 2 for a sign mission so it can be claimed directly. Status 0 with a link
     * gives 1 unless actionLocked forces 0. Status 1 gives 2 when reward_status is 0 and 3 when it
     * is 1. Any other combination keeps the previous state; e.g. mission_status 2 reuses whatever
     * the last call set.
     */
    private void updateButtonState(NewMissionBean mission) {
        if (mission.mission_status == 0 && (mission.settings == null || (mission.settings != null && TextUtils.isEmpty(mission.settings.btn_uri)))) {
            state = 0;
            if (NewMissionBean.isSignMission(mission)) {
                state = 2;
            }
        } else if (mission.mission_status == 0 && mission.settings != null && !TextUtils.isEmpty(mission.settings.btn_uri)) {
            if (actionLocked) {
                state = 0;
            } else {
                state = 1;
            }
        } else if (mission.mission_status == 1 && mission.reward_status == 0) {
            //去领取奖励
            state = 2;

        } else if (mission.mission_status == 1 && mission.reward_status == 1) {
            //已领取
            state = 3;
        }
        // States 0 and 1 look alike for sign missions; what differs is the enabled flag, since a
        // disabled button never delivers clicks to onActionClick.
        switch (state) {
            case 0: {//未完成
                actionButton.setVisibility(View.VISIBLE);
                if (NewMissionBean.isSignMission(mission)) {
                    actionButton.setBackgroundResource(R.drawable.a8v);
                    actionButton.setText("签到");
                    actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    actionButton.setBackgroundResource(R.drawable.a8w);
                    actionButton.setText("未完成");
                    actionButton.setTextColor(Color.parseColor("#999999"));
                }
                actionButton.setEnabled(false);
                statusIcon.setVisibility(View.GONE);
                break;
            }
            case 1: {//去完成
                actionButton.setVisibility(View.VISIBLE);
                if (NewMissionBean.isSignMission(mission)) {
                    actionButton.setBackgroundResource(R.drawable.a8v);
                    actionButton.setText("签到");
                    actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    actionButton.setBackgroundResource(R.drawable.a8w);
                    actionButton.setText("去完成");
                    actionButton.setTextColor(Color.parseColor("#999999"));
                }
                actionButton.setEnabled(true);
                statusIcon.setVisibility(View.GONE);
                break;
            }
            case 2: {//领取
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setBackgroundResource(R.drawable.a8v);
                if (NewMissionBean.isSignMission(mission)) {
                    actionButton.setText("签到");
                } else {
                    actionButton.setText("领取");
                }
                actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                actionButton.setEnabled(true);
                statusIcon.setVisibility(View.GONE);
                break;
            }
            // Finished rows swap the button for the status icon; every other state hides the icon.
            case 3: {//已领取
                statusIcon.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.d8s) {
            onActionClick(mission);
        }
    }

    /**
     * When true, an unfinished mission with a link shows as disabled state 0 rather than 1. Only
     * updateButtonState reads it, so a change shows on the next bind or completion.
     */
    boolean actionLocked = false;

    /**
     * Empty text changes nothing. Otherwise the text is stored on the mission, progress is set to
     * its goal (progress must be non-null), and the text replaces the title in the same view; the
     * measured width is only logged.
     */
    private void showAwardDesc(String awardDesc) {
        if (TextUtils.isEmpty(awardDesc)) {
            return;
        }
        mission.award_desc = awardDesc;

        mission.progress.num = mission.progress.goal;
        awardDescView.setText(awardDesc);
        int textWidth = (int) (awardDescView.getPaint().measureText(awardDesc) + 1);
        LivingLog.i(logTag, "当前奖励描述文本长度:" + textWidth);
    }

    /**
     * With no network (state 0) this stops with a toast and no listener callback. Otherwise
     * mission_id, plus special when non-empty, go as get parameters to HttpConstant.Mission.b and
     * the request runs asynchronously. The mission must be non-null, since its id is read in both
     * branches.
     */
    private void requestReward(final NewMissionBean mission) {
        if (NetworkStateManager.getInstance().getNetWorkBean(activity).state == 0) {
            ToastUtils.showToast(activity, "领取奖励失败，请检查网络设置后重试");
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errono, String msg, JSONObject json) {
                LivingLog.i(logTag, "get reward error,msg:" + msg);
                if (awardListener != null) {
                    awardListener.onRewardError();
                }
                // Codes 3000 to 3011 show the server's message; anything else, including the -1
                // used for bad data below, shows the generic network toast.
                if (errono >= 3000 && errono <= 3011) {
                    ToastUtils.showToast(activity, msg);
                } else {
                    ToastUtils.showToast(activity, "领取奖励失败，请检查网络设置后重试");
                }
            }

            @Override
            public void onResponse(JSONObject json) {
                LivingLog.i(logTag, "get reward respond data:" + json);
                TaskRewardBean bean = null;
                JSONObject dataJson = null;
                if (json != null) {
                    dataJson = json.optJSONObject("data");
                    try {
                        // A response without a data object makes toString throw here; the catch
                        // leaves bean null, which leads to the failure path.
                        bean = JSONUtils.fromJson(TaskRewardBean.class, dataJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (bean != null) {
                    // Order matters: markCompleted moves the row to state 3 before showAwardDesc
                    // replaces the title with award_desc, and onRewardSuccess fires before any
                    // dialog opens.
                    markCompleted();
                    showAwardDesc(bean.award_desc);
                    if (awardListener != null) {
                        awardListener.onRewardSuccess();
                    }

                    if (bean.dialog != null) {
                        // Sign missions get a TaskSignInDialog that ignores outside taps; other
                        // missions get a TaskRewardsDialog titled with the mission title, or an
                        // empty string when there is none.
                        if (mission != null && NewMissionBean.isSignMission(mission)) {
                            TaskSignInDialog dialog = new TaskSignInDialog(activity);
                            dialog.setConfirmButton(false, null);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.showRewards(bean, "签到", false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (awardListener != null) {
                                        awardListener.onDialogDismissed();
                                    }
                                }
                            });
                            try {
                                // The dialog is shown only while the activity is not finishing,
                                // and errors from show are logged; when it is skipped,
                                // onDialogDismissed never fires for this claim.
                                if (activity instanceof Activity && !activity.isFinishing()) {
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                LivingLog.d(logTag, e.getLocalizedMessage(), e);
                            }
                        } else {
                            TaskRewardsDialog dialog = new TaskRewardsDialog(activity);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.showRewards(bean, mission == null || mission.title == null ? "" : mission.title, false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (awardListener != null) {
                                        awardListener.onDialogDismissed();
                                    }
                                }
                            });
                            try {
                                if (activity instanceof Activity && !activity.isFinishing()) {
                                    dialog.show();
                                }
                            } catch (Exception e) {
                                LivingLog.d(logTag, e.getLocalizedMessage(), e);
                            }
                        }
                    } else {
                        LivingLog.i(logTag, "reward data has no dialog");
                    }
                } else {
                    // A null or unparseable body is reported through onFailure with code -1 and a
                    // null error.
                    onFailure(null, -1, "数据异常", null);
                }
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(0, HttpConstant.Mission.b, listener);
        if (mission != null && !TextUtils.isEmpty(mission.special)) {
            request.addGetParameter("mission_id", String.valueOf(mission.id));
            request.addGetParameter("special", mission.special);
        } else {
            request.addGetParameter("mission_id", String.valueOf(mission.id));
        }
        HttpClient.executeAsync(request);
    }

    /**
     * onRewardError follows a failed or unparseable response but not the offline early return;
     * onRewardSuccess follows marking the row finished; onDialogDismissed follows closing a reward
     * dialog.
     */
    public interface IContentItemReceiveAwardListener {
        void onRewardError();

        void onRewardSuccess();

        void onDialogDismissed();
    }


    /**
     * Must run before bindMission, which writes into the child views cached here.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ac0, this, true);

        ViewGroup actionLayout = findViewById(R.id.h6);
        iconView = findViewById(R.id.b4f);
        TextView titleView = findViewById(R.id.d8r);
        descView = findViewById(R.id.dhv);

        statusIcon = findViewById(R.id.h7);
        actionButton = findViewById(R.id.d8s);
        actionButton.setOnClickListener(this);

        awardDescView = findViewById(R.id.h5);
        // The fixed offsets subtracted here add up to 60+15+57+12+18+27+15+1 = 205 before each one
        // goes through DisplayUtils.dip2px. The result is only logged.
        maxAwardWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(60f) - DisplayUtils.dip2px(15f) - DisplayUtils.dip2px(57f) - DisplayUtils.dip2px(12f) - DisplayUtils.dip2px(18f) - DisplayUtils.dip2px(27f) - DisplayUtils.dip2px(15f) - DisplayUtils.dip2px(1f);
        LivingLog.i(logTag, "奖励描述一行最大的长度:" + maxAwardWidth);
    }

    /**
     * State 1 opens settings.btn_uri via JumpUtils.H5Inner and records my_tasks_goto_click with
     * the mission id; state 1 is only assigned when btn_uri is non-empty. State 2 claims the
     * reward, and states 0 and 3 do nothing.
     */
    private void onActionClick(final NewMissionBean mission) {
        switch (state) {
            case 1:
                JumpUtils.H5Inner.create(mission.settings.btn_uri).open(getContext());
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("missionid", String.valueOf(mission.id));
                EventAgentWrapper.onEvent(getContext(), "my_tasks_goto_click", params);
                break;
            case 2:
                requestReward(mission);
                break;
        }
    }

    public void bindMission(NewMissionBean mission) {
        this.mission = mission;
        // Only icons starting with "http" load remotely; empty or other values fall back to a
        // bundled drawable. The mission must be non-null.
        if (!TextUtils.isEmpty(mission.icon) && mission.icon.startsWith("http")) {
            FrescoImageLoader.getInstance().loadImage(iconView, mission.icon, "task");
        } else {
            FrescoImageLoader.getInstance().loadImage(iconView, R.drawable.aki);
        }
        descView.setText(this.mission.desc);
        updateButtonState(this.mission);
        // Rebinding shows the title in the award slot again, even after a claim has stored
        // award_desc on the mission.
        showTitle(this.mission.title);
    }

    /**
     * Takes the mission title; an empty one leaves whatever text the view already had.
     */
    private void showTitle(String awardDesc) {
        if (TextUtils.isEmpty(awardDesc)) {
            return;
        }
        awardDescView.setText(awardDesc);
        int textWidth = (int) (awardDescView.getPaint().measureText(awardDesc) + 1);
        LivingLog.i(logTag, "当前奖励描述文本长度:" + textWidth);
    }

    /**
     * Setting both statuses to 1 makes updateButtonState choose state 3, which hides the button;
     * clickability is also switched off. Does nothing when no mission is bound, and progress must
     * be non-null.
     */
    private void markCompleted() {
        if (mission != null) {
            mission.mission_status = 1;
            mission.reward_status = 1;
            mission.progress.num = mission.progress.goal;
            statusIcon.setClickable(false);
            actionButton.setClickable(false);
            updateButtonState(mission);
        }
    }
}
