/*
 * Renders a fans-group member's task card: a main task row, extra task rows built from the task
 * list, and a fund area whose button claims club fund. Call setJoinStatus before setTaskBean and
 * setSignedIn, because it stores joinEnabled and those methods read it to pick enabled states,
 * colors and icons. setClubInfo stores the club and asks FansGroupManager for sign-in state, then
 * applies the reply through setSignedIn unless the view has been detached. A tap on the receive
 * button sends a receive request with the club ids and the time from the last task bean, then
 * updates the button from the reply.
 */
package com.bralefen.fansgroup.view;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.bean.ClubFundBean;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.ClubMemberTaskBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;

import org.json.JSONObject;

import java.util.List;

public class FansGroupTaskView extends RelativeLayout implements View.OnClickListener {
    /**
     * True only when setJoinStatus got 1; setSignedIn, updateTasks and updateReceive read it when
     * they build or restyle views.
     */
    private boolean joinEnabled;
    private TextView receiveButton;
    private TextView fundDescText, fundAmountText, joinButton, taskDesc, taskTitle, taskAward;
    private SimpleDraweeView taskIcon;
    private ImageView signedIcon;
    private ImageView lockIcon;
    private ViewGroup taskContainer;
    private View taskLayout;// 任务layout
    private View receiveContainer;// 领取 layout
    private ClubInfo clubInfo;
    /**
     * Time from the last non-null task bean, sent with the receive request; it stays 0 until
     * setTaskBean runs.
     */
    private long taskTime;
    /**
     * Set after a successful receive so a second tap shows a toast instead of sending another
     * request; a failed request sets it back to false.
     */
    boolean received = false;
    /**
     * Set once when the view leaves the window and never reset; the sign-info callback checks it
     * so a late reply does not update the view.
     */
    boolean detached = false;

    public FansGroupTaskView(Context context) {
        super(context);
        initView(context);
    }

    public FansGroupTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FansGroupTaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view before looking up children, since later methods use these
     * fields and most do not check them for null.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.qj, this);
        taskContainer = findViewById(R.id.csh);
        bindTaskViews();
        bindReceiveViews();
        lockIcon = findViewById(R.id.dka);
        receiveContainer = findViewById(R.id.byo);
    }

    private void bindReceiveViews() {
        fundDescText = findViewById(R.id.dok);
        fundAmountText = findViewById(R.id.doj);
        receiveButton = findViewById(R.id.df_);
        // Both views send clicks to onClick, which acts only on the receive button's id, so taps
        // on the amount text do nothing there.
        fundAmountText.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
    }

    private void bindTaskViews() {
        taskIcon = findViewById(R.id.aw7);
        taskTitle = findViewById(R.id.awa);
        taskDesc = findViewById(R.id.aw6);
        taskAward = findViewById(R.id.aw8);
        joinButton = findViewById(R.id.cs3);
        signedIcon = findViewById(R.id.awb);
        taskLayout = findViewById(R.id.aw5);
    }

    /**
     * Join taps go to the caller's listener, not to onClick.
     */
    public void setJoinClickListener(OnClickListener joinClickListener) {
        joinButton.setOnClickListener(joinClickListener);
    }


    /**
     * Only status 1 counts as joined; any other value, such as 0 or 2, styles the whole card as
     * disabled.
     */
    public void setJoinStatus(int joinStatus) {
        joinEnabled = joinStatus == 1;
        applyEnabledState(joinEnabled);
    }

    /**
     * The disabled state swaps in a placeholder icon, shows the lock, uses muted backgrounds and
     * text colors, and adds 12dp bottom padding to the receive area; the enabled state sets that
     * padding back to 0.
     */
    private void applyEnabledState(boolean enabled) {
        taskTitle.setEnabled(enabled);
        taskDesc.setEnabled(enabled);
        taskAward.setEnabled(enabled);

        // Only the disabled case sets the icon here; when enabled, updateTasks loads the icon from
        // the main task.
        if (!enabled) {
            FrescoImageLoader.getInstance().loadImage(taskIcon,
                    FrescoImageLoader.getResUri(R.drawable.amr));
        }

        lockIcon.setVisibility(enabled ? View.GONE : View.VISIBLE);

        if (enabled) {
            receiveContainer.setBackgroundResource(R.drawable.ahz);
            receiveButton.setBackgroundResource(R.drawable.ai0);
            receiveButton.setTextColor(Color.WHITE);
            fundAmountText.setTextColor(Color.parseColor("#FFE061"));
            fundAmountText.setEnabled(true);
            // Keeps the left, top and right padding and zeroes only the bottom, undoing the 12dp
            // the disabled branch adds.
            ViewUtils.setPadding(receiveContainer,
                    receiveContainer.getPaddingLeft(),
                    receiveContainer.getPaddingTop(),
                    receiveContainer.getPaddingRight(),
                    0);
        } else {
            receiveContainer.setBackgroundResource(R.drawable.ai5);
            receiveButton.setBackgroundResource(R.drawable.ai1);
            receiveButton.setTextColor(Color.parseColor("#D8D8D8"));
            fundAmountText.setTextColor(Color.parseColor("#FFFFFF"));
            fundAmountText.setEnabled(false);
            ViewUtils.setPadding(receiveContainer,
                    receiveContainer.getPaddingLeft(),
                    receiveContainer.getPaddingTop(),
                    receiveContainer.getPaddingRight(),
                    DisplayUtils.dip2px(12f));
        }
    }

    /**
     * Signed in: the button shows the signed-in text, is disabled and hidden, and the signed icon
     * shows. Not signed in: the button shows and is clickable only when joinEnabled is true, so
     * status 0 gives a visible but disabled button.
     */
    public void setSignedIn(boolean signedIn) {
        if (joinButton != null) {
            joinButton.setText(StringUtils.getString(signedIn ? R.string.cv7 : R.string.cw8));
            joinButton.setEnabled(!signedIn && joinEnabled);
            joinButton.setVisibility(signedIn ? INVISIBLE : VISIBLE);
            signedIcon.setVisibility(!signedIn ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * taskBean.club_fund must be non-null, since it is read here without a check; taskTime is
     * stored last, after both updates have run.
     */
    public void setTaskBean(ClubMemberTaskBean taskBean) {
        if (taskBean == null) {
            return;
        }
        updateTasks(taskBean);
        updateReceive(taskBean.club_fund.receive);
        taskTime = taskBean.time;
    }

    /**
     * Tasks with id 0 fill the fixed main row; every other task becomes a new row appended to
     * taskContainer. Author and group ids from the bean are copied onto each task before it is
     * shown.
     */
    private void updateTasks(ClubMemberTaskBean taskBean) {
        List<ClubMemberTaskBean.ClubTask> tasks = taskBean.task;
        if (tasks == null || tasks.isEmpty()) {
            taskContainer.setVisibility(View.GONE);
            taskLayout.setVisibility(View.GONE);
            return;
        }
        taskContainer.setVisibility(View.VISIBLE);
        taskLayout.setVisibility(View.VISIBLE);
        // Child 0 of the container stays and every later child is removed, so repeated calls do
        // not stack rows; with 4 children, children 1 to 3 are removed.
        int count = taskContainer.getChildCount();
        if (count != 1) {
            count -= 1;
            if (count > 0) {
                taskContainer.removeViews(1, count);
            }
        }
       for (int i = 0; i < tasks.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            ClubMemberTaskBean.ClubTask clubTask = tasks.get(i);
            if (clubTask == null) {
                continue;
            }
            clubTask.authorID = taskBean.authorID;
            clubTask.groupID = taskBean.groupID;
            int id = Integer.valueOf(clubTask.id);
           // A new row is added to the container first, then given the enabled state and the task.
           if (id != 0) {
               FansGroupMemberTaskItemView taskItemView = new FansGroupMemberTaskItemView(getContext());
               taskItemView.setTag(clubTask);
               taskContainer.addView(taskItemView, params);
               taskItemView.setItemEnabled(joinEnabled);
               taskItemView.setTask(clubTask);
           } else {
               // The main task's own icon shows only when joined; otherwise the placeholder also
               // used by applyEnabledState is loaded.
               if (joinEnabled) {
                   FrescoImageLoader.getInstance().loadImage(taskIcon, clubTask.icon);
               } else {
                   FrescoImageLoader.getInstance().loadImage(taskIcon,
                           FrescoImageLoader.getResUri(R.drawable.amr));
               }
               Utils.setText(taskDesc,clubTask.desc);
               Utils.setText(taskTitle,clubTask.title);
               // Only the first award is shown, as "+" and its num, so num 5 shows "+5"; with no
               // awards the earlier award text stays.
               if (clubTask.award != null && !clubTask.award.isEmpty()){
                   ClubMemberTaskBean.ClubTask.Award award = clubTask.award.get(0);
                   Utils.setText(taskAward,"+"+award.num);
               }
           }
        }
    }

    /**
     * A null receive leaves the fund area unchanged. Statuses 1 and 3 show a disabled button with
     * the receive text in translucent white; 2 enables it only when joined; 4 shows the received
     * text and stays disabled. Any other status changes only the description.
     */
    private void updateReceive(ClubFundBean.Receive receive) {
        if (receive == null) {
            return;
        }
        fundDescText.setText(receive.description);
        switch (receive.status) {
            case 1:
                receiveButton.setEnabled(false);
                receiveButton.setText(R.string.cwy);
                receiveButton.setTextColor(Color.parseColor("#66FFFFFF"));
                break;
            case 2:
                receiveButton.setEnabled(joinEnabled);
                receiveButton.setText(R.string.cwy);
                if (joinEnabled) {
                    receiveButton.setTextColor(Color.WHITE);
                }
                break;
            case 3:
                receiveButton.setTextColor(Color.parseColor("#66FFFFFF"));
                receiveButton.setEnabled(false);
                receiveButton.setText(R.string.cwy);
                break;
            case 4:
                receiveButton.setTextColor(Color.parseColor("#66FFFFFF"));
                receiveButton.setEnabled(false);
                receiveButton.setText(R.string.cue);
                break;
        }
        // Runs after the switch so, when not joined, this grey overrides any text color set above.
        if (!joinEnabled) {
            receiveButton.setTextColor(Color.parseColor("#D8D8D8"));
        }
    }

    /**
     * The club is stored before the null check, so passing null clears it and later receive taps
     * return at once.
     */
    public void setClubInfo(ClubInfo info) {
        clubInfo = info;
        if (info == null) {
            return;
        }
        // 获取签到信息
        FansGroupManager.getInstance().requestSignInfo(info.anchor_uid, info.club_id, new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A reply that arrives after detach is dropped; failures are ignored, so the join
                // button keeps its current state.
                if (detached) {
                    return;
                }
                if (jsonObject != null) {
                    JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                    if (jsonObjectData != null) {
                        boolean isSign = jsonObjectData.optBoolean("is_sign");
                        setSignedIn(isSign);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject errData) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public void onClick(View v) {
        // Only the receive button is handled; a tap needs a club and is refused with a toast after
        // a successful receive.
        switch (v.getId()) {
            case R.id.df_:
                if (clubInfo == null) {
                    return;
                }
                if (received) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.cw1);
                    return;
                }
                // The button is disabled before the request goes out, so repeated taps cannot send
                // a second one while it is pending.
                receiveButton.setEnabled(false);
                FansGroupManager.getInstance().receiveClubFund(clubInfo.anchor_uid, clubInfo.club_id, new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Both callbacks do nothing once the hosting activity is destroyed.
                        if (Utils.isActivityDestroyed(getContext())) {
                            return;
                        }
                        JSONObject data = jsonObject.optJSONObject("data");
                        // A reply without data re-enables the button so the user can retry;
                        // received stays false.
                        if (data == null) {
                            ToastUtils.showDebugToast(BaseApplication.getContext(), "data is null");
                            receiveButton.setEnabled(true);
                            return;
                        }
                        int amount = data.optInt("amount");
                        LogManager.getInstance().e("fans group receive amount:" + amount);
                        // On success the button keeps disabled with the received text, and an
                        // empty ClubTask is posted on the event bus.
                        received = true;
                        receiveButton.setEnabled(false);
                        receiveButton.setText(R.string.cue);
                        EventBusManager.getInstance().getEventBus().post(new ClubMemberTaskBean.ClubTask());
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, JSONObject errData) {
                        if (Utils.isActivityDestroyed(getContext())) {
                            return;
                        }
                        // The server message is shown when present, otherwise a generic string;
                        // the button goes back to the receive text and is enabled again.
                        if (TextUtils.isEmpty(errmsg)) {
                            ToastUtils.showToast(BaseApplication.getContext(), R.string.caf);
                        } else {
                            ToastUtils.showToast(BaseApplication.getContext(), errmsg);
                        }
                        received = false;
                        receiveButton.setEnabled(true);
                        receiveButton.setText(R.string.cwy);
                    }
                }, taskTime);
                break;
        }
    }

    // true hides the task rows, as FansGroupFundInformation.setContentVisible does the fund area
    public void setTaskVisible(boolean visible) {
        taskContainer.setVisibility(visible ? GONE : VISIBLE);
    }
}
