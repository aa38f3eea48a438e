/*
 * Hosts the task list screen. When the view is created it builds a TaskAdapter, a TaskDataLoader
 * and a vertical layout manager and hands them to the RecyclerListViewWrapper, which drives
 * loading and pushes results into the adapter. After each successful head refresh it counts
 * missions that are finished but not yet rewarded, stores that count per user and posts an
 * indicator event; onPause stores the adapter's own count again. Award claims travel up from item
 * views through the adapter's listener to here, and are then recorded and passed on to the
 * activity listener and the event bus. A mission id in the arguments makes onResume scroll to that
 * mission once, after a delay.
 */
package com.bralefen.mytask;

import android.os.Bundle;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.R;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.mytask.bean.MissionBean;
import com.bralefen.mytask.bean.TaskList;
import com.bralefen.mytask.bean.TaskSession;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

public class MyTaskFragment extends BaseFragment {
    /**
     * Argument key read in onViewCreated; when true, content rows are created with navigation
     * disabled, and the same flag is passed to the loader.
     */
    public static final String LIVING_ROOM_TASK_KEY = "living_room_task";
    public static MyTaskFragment newInstance(Bundle args) {
        MyTaskFragment f = new MyTaskFragment();
        f.setArguments(args);
        return f;
    }

    String tag = MyTaskFragment.class.getSimpleName();

    private RecyclerListViewWrapper<TaskList, TaskList> listWrapper;
    private TaskAdapter taskAdapter;
    private TaskDataLoader dataLoader;
    private LinearLayoutManager layoutManager;
    ITaskSystemActivityStateListener activityStateListener;
    /**
     * Cleared as soon as the first delayed scroll is posted, so later resumes of this instance
     * never scroll again.
     */
    boolean autoScrollPending = true;
    boolean isLivingRoom = false;

    /**
     * The callback ignores messages; the handler is only used to post the delayed scroll runnable.
     */
    private WeakHandler.IHandler handlerCallback = new WeakHandler.IHandler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };
    private WeakHandler handler = new WeakHandler(handlerCallback);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_my_task_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are optional; without them isLivingRoom stays false.
        Bundle bundle = getArguments();
        if (bundle != null)
            isLivingRoom = bundle.getBoolean(LIVING_ROOM_TASK_KEY);
        listWrapper = view.findViewById(R.id.frame);
        dataLoader = new TaskDataLoader(isLivingRoom);
        // listWrapper also serves as the adapter's loading-view listener.
        taskAdapter = new TaskAdapter(listWrapper, getActivity(), isLivingRoom);
        taskAdapter.setAwardListener(new TaskAdapter.ITaskAdatperReceivedAwardListener() {
            @Override
            public void onAwardReceived() {
                LivingLog.d(tag, "MyTaskFragment领取奖励成功!");
                // The order is: preference for the current user first, then the activity listener
                // if one is set, then a TYPE_MY_TASK event on the bus.
                PreferenceManager.markTaskAwardReceived(UserUtils.getUserId());
                if (activityStateListener != null) {
                    activityStateListener.onRewardReceived();
                }
                EventBusManager.getInstance().getBus().post(
                    new TaskEventBean(TaskEventBean.getTYPE_MY_TASK()));
            }

            @Override
            public void onAwardFailed() {
                LivingLog.d(tag, "MyTaskFragment领取奖励失败!");
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        TaskAdapter.TaskItemDecoration itemDecoration = new TaskAdapter.TaskItemDecoration(taskAdapter, getActivity());
        listWrapper.setup(
                layoutManager,
                taskAdapter,
                dataLoader,
                itemDecoration
        );
        listWrapper.setOnRefreshCallBack(new RecyclerListViewWrapper.OnRefreshCallBack<TaskList, TaskList>() {
            @Override
            public void onHeadRefreshCallback(TaskList data, boolean result, boolean silent) {
                // A failed refresh leaves the stored count untouched. The rule matches
                // Container.countAwardable: a mission counts when mission_status is 1 and
                // reward_status is 0. For example, missions with statuses (1,0), (1,1) and (0,0)
                // give a count of 1. Null sections and sections without missions are skipped.
                if (result) {
                    int awardCanReceivedCount = 0;
                    for (TaskSession taskSession : data.sections) {
                        if (taskSession != null
                                && taskSession.missions != null
                                && taskSession.missions.size() > 0) {
                            for (MissionBean missionBean : taskSession.missions) {
                                if (missionBean.mission_status == 1 && missionBean.reward_status == 0) {
                                    ++awardCanReceivedCount;
                                }
                            }
                        }
                    }
                    LivingLog.d(tag, "OnRefreshCallBack,awardCanReceivedCount=" + awardCanReceivedCount);
                    PreferenceManager.setTaskAwardableCount(UserUtils.getUserId(), awardCanReceivedCount);
                    // Only a MyTaskActivity host has its tab indicators refreshed directly; other
                    // hosts get only the bus event posted next.
                    if (getActivity() instanceof MyTaskActivity) {
                        ((MyTaskActivity) getActivity()).updateTabIndicators();
                    }
                    EventBusManager.getInstance().getBus().post(
                            new TaskEventBean(TaskEventBean.getTYPE_MY_TASK_INDICATOR()));
                }
            }

            @Override
            public void onFootRefreshCallback(TaskList data, boolean result, boolean silent) {

            }
        });
    }

    /**
     * Places the item at the top edge of the list. Does nothing until onViewCreated has set up the
     * list.
     */
    public void scrollToPosition(int position) {
        if (listWrapper != null && layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }


    public void scrollToMission(int missionId) {
        if (taskAdapter != null) {
            // indexOfMission returns 0 when no mission has the id, so an unknown id scrolls to the
            // top.
            int position = taskAdapter.getContainer().indexOfMission(missionId);
            scrollToPosition(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onViewCreated having run. An empty adapter triggers a refresh; a filled one
        // keeps its current rows.
        if (taskAdapter.getItemCount() == 0) {
            listWrapper.refresh(false, false);
        }
        listWrapper.onPageResumed(false);
        Bundle bundle = getArguments();
        if (bundle == null || !bundle.containsKey("key_mission_id")) {
            return;
        }
        // A missing or zero id means there is no target mission.
        final int missionId = bundle.getInt("key_mission_id", 0);
        if (missionId != 0) {
            if (autoScrollPending) {
                // The scroll runs 500 ms later on the handler. Because the flag is cleared right
                // away, later resumes never post a second scroll, even before the first one has
                // run.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToMission(missionId);
                    }
                }, 500);
                autoScrollPending = false;
            }
        }
    }

    @Override
    public void onPause() {
        // getAwardableCount is -1 until the adapter has received data, so nothing is stored for a
        // fragment that never loaded. Otherwise the count is recomputed from the rows currently
        // held, overwriting the value stored at the last refresh.
        final int awardableCount = taskAdapter.getAwardableCount();
        if (awardableCount >= 0) {
            LivingLog.d(tag, "MyTaskFragment onPause,TaskAdapter容器的长度:" + taskAdapter.getContainer().size() + ",可以领奖的任务数为:" +awardableCount);
            PreferenceManager.setTaskAwardableCount(UserUtils.getUserId(), awardableCount);
        }
        super.onPause();
    }


    public void setActivityStateListener(ITaskSystemActivityStateListener listener) {
        this.activityStateListener = listener;
    }

}
