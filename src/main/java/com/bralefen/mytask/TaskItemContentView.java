/*
 * A row view for one task: it shows the task's icon, progress, description and an action button
 * whose image and behavior depend on the task's state, plus an award text that starts on one line
 * and can be expanded. bindMission stores the task and calls updateProgress, updateButtonState and
 * showAwardDesc in turn. The state field computed during binding decides what handleButtonClick
 * does on a tap. In the claimable state, claimReward sends the task id to the award endpoint. A
 * parsed reply marks the task claimed, replaces the award text and calls the listener; each
 * failure calls the listener and shows a toast.
 */
package com.bralefen.mytask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.backpack.BackpackResultData;
import com.bralefen.mytask.bean.MissionBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 此类表示单个任务的每一项
 * 包含：图标，标题，描述，进度，跳转／领取按钮
 * 展开后（点击文本区域），显示完整的奖励文本
 */
public class TaskItemContentView extends RelativeLayout implements View.OnClickListener,View.OnTouchListener {
    String TAG = TaskItemContentView.class.getSimpleName();
    /**
     * These values are also passed to setImageLevel, so the button drawable's levels 0 to 3 pick
     * the picture for each state.
     */
    private static final int STATE_UNSTARTED = 0;
    private static final int STATE_GOTO = 1;
    private static final int STATE_CLAIMABLE = 2;
    private static final int STATE_CLAIMED = 3;
    Context context;
    private ViewGroup container;
    private SimpleDraweeView icon;
    private TextView titleView;
    private TextView descView;
    private TextView progressView;
    private ImageView actionButton;
    private LinearLayout expandLayout;
    private TextView awardText;
    private ImageView expandArrow;
    /**
     * True only while the award text shows all its lines; collapseAwardDesc resets it.
     */
    private boolean expanded;
    /**
     * Pixel width available for one line of award text, computed once in initView and compared
     * against the measured text width.
     */
    private int maxTextWidth;
    private MissionBean mission;
    /**
     * Recomputed by updateButtonState; handleButtonClick switches on it, so a tap acts on the
     * state from the last bind or claim.
     */
    private int state = STATE_UNSTARTED;

    private AwardIntroducePopWindow popWindow;

    /**
     * Only read inside updateButtonState, so a change takes effect at the next bindMission or
     * onRewardClaimed, not immediately.
     */
    public void setGotoDisabled(boolean gotoDisabled) {
        this.gotoDisabled = gotoDisabled;
    }

    boolean gotoDisabled = false;

    /**
     * Called from claimReward: onAwardSuccess once the response parses, onAwardFailure on every
     * failure path.
     */
    interface IContentItemReceiveAwardListener{
        void onAwardSuccess();
        void onAwardFailure();
    }
    /**
     * May be null; every call in claimReward checks for null first.
     */
    IContentItemReceiveAwardListener receiveAwardListener;

    public TaskItemContentView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public TaskItemContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * Inflates the layout into this view itself, so the findViewById calls below resolve to
     * children of this row.
     */
    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_mytask_content_item, this, true);
        container = (ViewGroup) findViewById(R.id.task_info_container);
        // onTouch returns true for down, up, move and cancel, so the container consumes those
        // touches itself and its own click handling never sees them.
        container.setOnTouchListener(this);
        icon = (SimpleDraweeView) findViewById(R.id.task_icon);
        titleView = (TextView) findViewById(R.id.text_title);
        descView = (TextView) findViewById(R.id.text_desc);
        progressView = (TextView) findViewById(R.id.text_progress);
        actionButton = (ImageView) findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
        expandLayout = (LinearLayout) findViewById(R.id.expand_layout);
        awardText = (TextView) findViewById(R.id.text_award_indicator);
        expandArrow = (ImageView) findViewById(R.id.image_indicator);

        // Subtracts 205 dp of fixed widths from the screen width. Example: a 1080 px screen at
        // density 3 loses about 615 px, which leaves about 465 px per line.
        maxTextWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(60) - DisplayUtils.dpToPx(15) - DisplayUtils.dpToPx(57) - DisplayUtils.dpToPx(12)
                - DisplayUtils.dpToPx(18) - DisplayUtils.dpToPx(27) - DisplayUtils.dpToPx(15) - DisplayUtils.dpToPx(1);
        LivingLog.d(TAG, "奖励描述一行最大的长度:" + maxTextWidth);
    }

    /**
     * The mission must be non-null because its fields are read directly. A reused row can be
     * rebound, and this resets the layout changes made by expanding.
     */
    public void bindMission(MissionBean mission) {
        this.mission = mission;
        // Icons that are empty or don't start with "http" show the bundled default drawable
        // instead of being loaded as a URL.
        if (TextUtils.isEmpty(mission.icon) || !mission.icon.startsWith("http")) {
            FrescoImageLoader.getInstance().loadResource(icon, R.drawable.default_mission_icon);
        } else {
            FrescoImageLoader.getInstance().loadUrl(icon, mission.icon);
        }
        // Puts the container and button back to centered with no top margin, undoing the top-left
        // anchoring that the expand click applies.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = 0;
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        params2.gravity = Gravity.CENTER;
        params2.topMargin = 0;
        updateProgress(this.mission);
        descView.setText(this.mission.desc);
        updateButtonState(this.mission);
        // An empty award_desc returns early inside showAwardDesc, so a reused row keeps whatever
        // award text it showed before.
        showAwardDesc(this.mission.award_desc);
    }

    /**
     * 第一次展示奖励描述，文本超过一行时可以展开
     */
    private void showAwardDesc(String text) {
        // Measures the text in pixels with the TextView's own paint. Adding 1 and truncating
        // rounds the width up, e.g. 464.3 becomes 465. With maxTextWidth 465, the strict
        // comparison below treats that text as overflowing and shows the arrow.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        awardText.setText(text);
        float width = awardText.getPaint().measureText(text);
        int len = (int) (width + 1);
        LivingLog.d(TAG, "当前奖励描述文本长度:" + len);
        // Text containing a newline always gets the arrow and click listener, however short it is.
        if (!text.contains("\n") && len < maxTextWidth) {
            //一行显示的文本小于最大的宽度，不需要展开
            expandArrow.setVisibility(View.INVISIBLE);
            expandLayout.setOnClickListener(null);
        } else {
            expandArrow.setVisibility(View.VISIBLE);
            expandLayout.setOnClickListener(this);
        }
        // Every new text starts collapsed to one line, whatever the previous expand state was.
        collapseAwardDesc();
    }


    /**
     * 在领取奖励成功之后，更新奖励描述内容
     */
    private void updateAwardDesc(String text) {
        // Also writes the text back into the bound mission, so rebinding the same bean shows the
        // updated award rather than the old one.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mission.award_desc = text;
        awardText.setText(text);
        float width = awardText.getPaint().measureText(text);
        int len = (int) (width + 1);
        LivingLog.d(TAG, "当前奖励描述文本长度:" + len);
        // Unlike showAwardDesc this uses <=, so text exactly as wide as maxTextWidth is treated as
        // fitting on one line here.
        if (!text.contains("\n") && len <= maxTextWidth) {
            //一行显示的文本小于最大的宽度，不需要展开
            expandArrow.setVisibility(View.INVISIBLE);
            expandLayout.setOnClickListener(null);
        } else {
            expandArrow.setVisibility(View.VISIBLE);
            expandLayout.setOnClickListener(this);
        }
        collapseAwardDesc();
    }


    /**
     * Maps the two statuses to a state. Status 0 with no btn_uri gives unstarted. Status 0 with
     * btn_uri gives goto, or unstarted when goto is disabled. Status 1 gives claimable or claimed,
     * depending on reward_status 0 or 1. Any other combination leaves the previous state in place.
     */
    private void updateButtonState(MissionBean mission) {
        if (mission.mission_status == 0 && (mission.settings == null || (mission.settings != null && TextUtils.isEmpty(mission.settings.btn_uri)))) {
            state = STATE_UNSTARTED;
        } else if (mission.mission_status == 0 && mission.settings != null && !TextUtils.isEmpty(mission.settings.btn_uri)) {
            if (gotoDisabled) {
                state = STATE_UNSTARTED;
            } else {
                state = STATE_GOTO;
            }
        } else if (mission.mission_status == 1 && mission.reward_status == 0) {
            state = STATE_CLAIMABLE;
        } else if (mission.mission_status == 1 && mission.reward_status == 1) {
            state = STATE_CLAIMED;
        }
        actionButton.setImageLevel(state);
        // Unstarted and claimed rows get a non-clickable button, while goto and claimable rows
        // react to taps.
        if (state == STATE_CLAIMED || state == STATE_UNSTARTED) {
            actionButton.setClickable(false);
        } else {
            actionButton.setClickable(true);
        }
    }

    /**
     * Forces both statuses to 1 so updateButtonState always lands on STATE_CLAIMED; does nothing
     * if no mission is bound.
     */
    final void onRewardClaimed(){
        if(mission!=null){
            mission.mission_status = 1;
            mission.reward_status = 1;
            actionButton.setClickable(false);
            updateButtonState(mission);
        }

    }


    private void updateProgress(MissionBean mission) {
        // Also requires mission.progress to be non-null, since its fields are read without a
        // check; empty num or goal leaves the progress text untouched.
        if (mission == null || TextUtils.isEmpty(mission.progress.num) || TextUtils.isEmpty(mission.progress.goal)) {
            return;
        }
        final String text = "" + "(" + mission.progress.num + "/" + mission.progress.goal + ")";
        progressView.setText(text);

        int color = Color.parseColor("#FF9C9C9C");
        // Compares num and goal as strings, so "5"/"5" counts as complete but "05"/"5" does not;
        // an unparseable completed_color falls back to the grey default.
        if (mission.progress.num.equals(mission.progress.goal)
                && mission.settings != null
                && !TextUtils.isEmpty(mission.settings.completed_color)) {
            try {
                color = Color.parseColor(mission.settings.completed_color);
            } catch (IllegalArgumentException e) {
                color = Color.parseColor("#FF9C9C9C");

            }
        }
        progressView.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_info_container:
                break;
            case R.id.action_button:
                //处理按钮点击,达成状态下，跳转状态下，领取状态下
                handleButtonClick(mission);
                break;
            // Reachable only when showAwardDesc or updateAwardDesc judged the text too long and
            // attached this listener.
            case R.id.expand_layout:
                //改变锚点
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
                if (params2.gravity != (Gravity.TOP | Gravity.LEFT)) {
                    params2.gravity = Gravity.TOP | Gravity.LEFT;
                    params2.topMargin = actionButton.getTop();
                    actionButton.requestLayout();
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
                if (layoutParams.gravity != (Gravity.TOP | Gravity.LEFT)) {
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    layoutParams.topMargin = container.getTop();
                    container.requestLayout();
                }
                toggleExpand();
                break;
        }
    }

    private void handleButtonClick(MissionBean mission) {
        switch (this.state) {
            case STATE_CLAIMABLE:
                // When the task needs a bound phone and the user has none, this opens registration
                // instead, and no claim request is sent.
                if (mission.settings != null && mission.settings.require_phone && !UserUtils.hasBoundPhone()) {
                    Intent intent = new Intent(getContext(), RegisterActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("from", "mytask_task");
                    context.startActivity(intent);
                } else {
                    claimReward(mission.id);
                }
                break;
            case STATE_CLAIMED:
                // Opens btn_uri when present and shows a toast otherwise; the STATE_GOTO branch
                // below calls mission.settings without such a check.
                if (mission != null && mission.settings != null && !TextUtils.isEmpty(mission.settings.btn_uri)) {
                    JumpUtils.H5Inner.url(mission.settings.btn_uri).open(context);
                } else {
                    Toast.makeText(context,"暂时无法跳转,请稍后再试!",Toast.LENGTH_LONG).show();
                }
                break;
            case STATE_GOTO:
                // Logs the goto event with the target address, then closes the hosting screen when
                // the context is an Activity.
                JumpUtils.H5Inner.url(mission.settings.btn_uri).open(getContext());
                //记录跳转事件
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("address", mission.settings.btn_uri);
                EventAgentWrapper.onEvent(getContext(), "my_tasks_goto_click", map);
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
        }
    }

    /**
     * Expanding lets the text wrap over any number of lines; collapsing delegates to
     * collapseAwardDesc so both paths reset the same fields.
     */
    private void toggleExpand() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expandArrow.getLayoutParams();
        if (!expanded) {
            expanded = true;
            expandArrow.setImageResource(R.drawable.inside_rtm_task_open_large);
            layoutParams.gravity = Gravity.BOTTOM;
            // setSingleLine(false) runs after this and, in TextView, also sets an unlimited line
            // count, so the zero does not stay in effect.
            awardText.setMaxLines(0);
            awardText.setSingleLine(false);
        } else {
            collapseAwardDesc();
        }
    }

    private void collapseAwardDesc() {
        // The arrow gravity is TOP here and BOTTOM when expanded, so the arrow follows the last
        // line of a wrapped text.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) expandArrow.getLayoutParams();
        expanded = false;
        expandArrow.setImageResource(R.drawable.inside_rtm_task_close_large);
        layoutParams.gravity = Gravity.TOP;
        awardText.setMaxLines(1);
        awardText.setSingleLine(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LivingLog.d(TAG, "ACTION_DOWN");
                consumed = true;
                break;
            case MotionEvent.ACTION_UP:
                LivingLog.d(TAG, "ACTION_UP");
                consumed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                LivingLog.d(TAG, "ACTION_MOVE");
                consumed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                LivingLog.d(TAG, "ACTION_CANCEL");
                consumed = true;
                break;
        }
        return consumed;
    }

    /**
     * 调领取奖励接口
     */
    private void claimReward(int mission_id) {
        // 0: 无网络
        if (NetworkStateManager.getInstance().getNetworkInfo(context).state == 0) {
            Toast.makeText(context, "领取奖励失败，请检查网络设置后重试", Toast.LENGTH_LONG).show();
            if (receiveAwardListener != null) {
                receiveAwardListener.onAwardFailure();
            }
            return;
        }
        JsonRequest request = new JsonRequest(0, HttpConstant.Mission.RECEIVE_AWARD, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                LivingLog.d(TAG, "get reward respond data:" + response.toString());
                BackpackResultData data = null;
                // A reply with no "data" object makes dataJson.toString throw inside the try. That
                // leaves data null, so the reply is handled as a failure.
                if (response != null) {
                    JSONObject dataJson = response.optJSONObject("data");
                    try {
                        data = JSONUtils.fromJson(BackpackResultData.class, dataJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The listener is called before the row is marked claimed and the award text
                // replaced. The result screen is started through an implicit action from the
                // application context, which needs FLAG_ACTIVITY_NEW_TASK.
                if (data != null) {
                    if (receiveAwardListener != null) {
                        receiveAwardListener.onAwardSuccess();
                    }
                    onRewardClaimed();
                    updateAwardDesc(data.award_desc);
                    if (data.dialog != null) {
                        //显示领取奖励成功页面
                        Intent intent = new Intent();
                        intent.setAction("com.bralefen.backpack.BackpackResultOkActivity");
                        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("data", data.dialog);
                        BaseApplication.getContext().startActivity(intent);
                    } else {
                        LivingLog.d(TAG, "reward data has no dialog");
                    }
                } else {
                    // A reply that can't be parsed goes through the failure path with errno -1,
                    // which shows the generic toast.
                    onFailure(null, -1, "数据异常", null);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject data) {
                LivingLog.d(TAG, "get reward error,msg:" + msg);
                if (receiveAwardListener != null) {
                    receiveAwardListener.onAwardFailure();
                }
                // Error codes 3000 to 3008 show the server's own message, e.g. 3004 shows msg; any
                // other code, including -1, shows the generic text.
                if (errno >= 3000 && errno <= 3008) {
                    //显示具体msg
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "领取奖励失败，请检查网络设置后重试", Toast.LENGTH_LONG).show();
                }
            }
        });
        request.addGetParameter("mission_id", String.valueOf(mission_id));
        HttpClient.executeAsync(request);

    }


    /**
     * Holds a single listener; a new call replaces the previous one, and null disables the
     * callbacks.
     */
    public void setReceiveAwardListener(IContentItemReceiveAwardListener listener) {
        this.receiveAwardListener = listener;
    }

}
