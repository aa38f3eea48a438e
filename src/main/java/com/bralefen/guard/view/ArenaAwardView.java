/*
 * Shows a reward panel with a header countdown and two four-column reward grids, each with its own
 * title, subtitle and empty text, plus a shared detail card and loading, error and empty views.
 * Callers fill the grids through showPrimaryRewards and showSecondaryRewards and start the
 * countdown with startCountdown. A Timer then recomputes the remaining time five times a second on
 * its own thread and posts the text change to the UI thread. Tapping the mask hides the panel. Any
 * non-visible setVisibility closes the detail card and stops the Timer, so the countdown ends when
 * the panel does.
 */
package com.bralefen.guard.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.guard.dialog.holder.VirtualBaseHolder;
import com.bralefen.guard.fragment.ArenaAwardAdapter;
import com.bralefen.guard.model.ArenaRewardToShowBean;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

import java.util.Timer;
import java.util.TimerTask;

public class ArenaAwardView extends RelativeLayout {

    public ConstraintLayout rootLayout;

    private View maskView;

    public LinearLayout headerLayout;
    public TextView titleText;
    public TextView countdownText;

    public RelativeLayout primaryPanel, secondaryPanel;

    public TextView primaryTitle, secondaryTitle;
    public TextView primarySubtitle, secondarySubtitle;
    public TextView primaryEmpty, secondaryEmpty;

    public RecyclerView primaryList, secondaryList;
    public ArenaAwardAdapter primaryAdapter;
    public ArenaAwardAdapter secondaryAdapter;
    public ArenaAwardDetailView detailView;

    public ViewLoading loadingView;
    public ViewError errorView;
    public ViewEmpty emptyView;

    /**
     * Created lazily by startCountdown and set back to null by stopCountdown, because a canceled
     * Timer cannot schedule new tasks.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

    public ArenaAwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_arena_award, this, true);

        rootLayout = findViewById(R.id.arena_award_root);
        // Tapping the background only closes the detail card; the panel itself stays visible.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                detailView.setVisibility(GONE);
            }
        });


       detailView= findViewById(R.id.arena_award_detail);
       detailView.setOnClickListener(new OnClickListener() {
           @Override
           public void onClick(View v) {
               detailView.setVisibility(GONE);
           }
       });

        primaryEmpty = findViewById(R.id.arena_award_primary_empty);
        secondaryEmpty = findViewById(R.id.arena_award_secondary_empty);

        errorView = findViewById(R.id.arena_award_error);
        errorView.setBackgroundResource(R.drawable.bg_arena_panel);
        emptyView = findViewById(R.id.arena_award_empty);
        emptyView.setBackgroundColor(Color.TRANSPARENT);
        loadingView = findViewById(R.id.arena_award_loading);
        loadingView.setBackgroundColor(Color.TRANSPARENT);

        headerLayout = findViewById(R.id.arena_award_header);
        titleText = findViewById(R.id.arena_award_title);
        countdownText = findViewById(R.id.arena_award_countdown);

        maskView = findViewById(R.id.arena_award_mask);

        primaryPanel = findViewById(R.id.arena_award_primary_layout);
        secondaryPanel = findViewById(R.id.arena_award_secondary_layout);

        primaryTitle = findViewById(R.id.arena_award_primary_title);
        secondaryTitle = findViewById(R.id.arena_award_secondary_title);

        primarySubtitle = findViewById(R.id.arena_award_primary_subtitle);
        secondarySubtitle = findViewById(R.id.arena_award_secondary_subtitle);

        // Four columns with vertical scrolling; each list gets its own manager because a layout
        // manager can be attached to only one RecyclerView.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        primaryList = findViewById(R.id.arena_award_primary_list);

        primaryList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the detail card when a touch on the list ends, and returns false so the
                // list still scrolls and its items still get their clicks.
                if(event.getAction() == android.view.MotionEvent.ACTION_UP && v instanceof  RecyclerView){
                    detailView.setVisibility(GONE);
                }
                return false;
            }
        });

        primaryList.setLayoutManager(layoutManager);
        primaryAdapter = new ArenaAwardAdapter(context);
        primaryList.setAdapter(primaryAdapter);

        GridLayoutManager layoutManager1 = new GridLayoutManager(getContext(), 4);
        layoutManager1.setOrientation(RecyclerView.VERTICAL);
        secondaryList = findViewById(R.id.arena_award_secondary_list);

        secondaryList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == android.view.MotionEvent.ACTION_UP && v instanceof  RecyclerView){
                    detailView.setVisibility(GONE);
                }
                return false;
            }
        });

        secondaryList.setLayoutManager(layoutManager1);
        secondaryAdapter = new ArenaAwardAdapter(context);
        secondaryList.setAdapter(secondaryAdapter);

        // Hiding the panel here also goes through the setVisibility override, which closes the
        // detail card and stops the countdown.
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    /**
     * Runs on the Timer thread. The remaining seconds are endTime minus elapsedRealtime, so
     * endTime must be in milliseconds on that same since-boot clock; for example, 90500 ms left
     * gives 90 after integer division.
     */
    private void updateCountdown(int type, long endTime) {
        long currentTime = SystemClock.elapsedRealtime();

        long remaining = (endTime - currentTime) / 1000;

        String countdown = VirtualBaseHolder.Companion.formatLeftTime(remaining);

        // View changes are posted to the UI thread; at zero or less the panel hides, which stops
        // the timer, and type 1 picks the season label while any other type picks the daily one.
        post(new Runnable() {
            @Override
            public void run() {
                if (remaining <= 0) {
                    setVisibility(GONE);
                }else{
                    if (type == 1) {
                        countdownText.setText("赛季结算倒计时：" + countdown);
                    } else {
                        countdownText.setText("每日结算倒计时：" + countdown);
                    }
                }
            }
        });
    }

    /**
     * A null reward hides only the primary panel; otherwise the grid scrolls back to the top and
     * the error view is hidden before the texts are set.
     */
    public void showPrimaryRewards(ArenaRewardToShowBean.RewardBean currentReward) {
        if (currentReward == null){
            primaryPanel.setVisibility(GONE);
            return;
        }
        primaryList.scrollToPosition(0);
        errorView.setVisibility(GONE);

        if (!TextUtils.isEmpty(currentReward.title)) {
            primaryTitle.setVisibility(VISIBLE);
            primaryTitle.setText(currentReward.title);
        } else {
            primaryTitle.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(currentReward.subTitle)) {
            primarySubtitle.setVisibility(VISIBLE);
            primarySubtitle.setText(currentReward.subTitle);
        } else {
            primarySubtitle.setVisibility(GONE);
        }

        primaryPanel.setVisibility(VISIBLE);

        // A null or empty reward list shows emptyTitle when there is one and clears the grid,
        // leaving the panel visible with only its texts.
        if (currentReward.rewardList == null || currentReward.rewardList.size() <= 0){
            if (!TextUtils.isEmpty(currentReward.emptyTitle)) {
                primaryEmpty.setVisibility(VISIBLE);
                primaryEmpty.setText(currentReward.emptyTitle);
            } else {
                primaryEmpty.setVisibility(GONE);
            }

            primaryAdapter.clear();
            return;
        }

        primaryAdapter.setItems(currentReward.rewardList);
    }

    /**
     * Follows the same steps as showPrimaryRewards, using the secondary panel, adapter and empty
     * text.
     */
    public void showSecondaryRewards(ArenaRewardToShowBean.RewardBean nextReward) {
        if (nextReward == null){
            secondaryPanel.setVisibility(GONE);
            return;
        }
        secondaryList.scrollToPosition(0);
        errorView.setVisibility(GONE);
        if (!TextUtils.isEmpty(nextReward.title)) {
            secondaryTitle.setVisibility(VISIBLE);
            secondaryTitle.setText(nextReward.title);
        } else {
            secondaryTitle.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(nextReward.subTitle)) {
            secondarySubtitle.setVisibility(VISIBLE);
            secondarySubtitle.setText(nextReward.subTitle);
        } else {
            secondarySubtitle.setVisibility(GONE);
        }

        secondaryPanel.setVisibility(VISIBLE);

        if (nextReward.rewardList == null || nextReward.rewardList.size() <= 0){
            secondaryAdapter.clear();

            if (!TextUtils.isEmpty(nextReward.emptyTitle)) {
                secondaryEmpty.setVisibility(VISIBLE);
                secondaryEmpty.setText(nextReward.emptyTitle);
            } else {
                secondaryEmpty.setVisibility(GONE);
            }
            return;
        }

        secondaryAdapter.setItems(nextReward.rewardList);
    }

    /**
     * Only the first call after a stop schedules a task, so calls made while it runs keep the
     * earlier type and endTime; the task runs at once and then every 200 ms (1000 / 5).
     */
    public void startCountdown(int times1, long endTime) {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    updateCountdown(times1, endTime);
                }
            };
            countdownTimer.scheduleAtFixedRate(countdownTask, 0, 1000 / 5);
        }
    }

    /**
     * Cancels both objects and clears the references so the next startCountdown builds fresh ones;
     * calling it when nothing is running does nothing.
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }



    /**
     * Both INVISIBLE and GONE close the detail card and stop the countdown; making the panel
     * visible again does not restart the countdown.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if(visibility != VISIBLE){
            detailView.setVisibility(GONE);
            stopCountdown();
        }
    }
}
