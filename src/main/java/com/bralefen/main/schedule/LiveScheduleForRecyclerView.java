package com.bralefen.main.schedule;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.network.NetWorkBean;

import java.util.Collections;
import java.util.List;

/**
 * Written for the build: the first commit lacks it. A list's scroll listener that schedules the
 * feeds on screen each time the list comes to rest (startSchedule), on a network the helper gives;
 * flag is the user the schedule is for.
 */
public class LiveScheduleForRecyclerView extends RecyclerView.OnScrollListener {

    /** What the schedule asks of its list: the feeds on screen and the network of the moment. */
    public interface ScheduleHelper {
        List<BaseFeed> getVisibleFeeds();

        NetWorkBean getNetWorkBean();
    }

    protected final ScheduleHelper scheduleHelper;
    protected final String flag;
    private List<BaseFeed> scheduledFeeds = Collections.emptyList();

    public LiveScheduleForRecyclerView(ScheduleHelper scheduleHelper, String flag) {
        this.scheduleHelper = scheduleHelper;
        this.flag = flag;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            startSchedule();
        }
    }

    /** Schedules the feeds on screen; none without a network (state 0). */
    public void startSchedule() {
        NetWorkBean netWorkBean = scheduleHelper.getNetWorkBean();
        if (netWorkBean != null && netWorkBean.state == 0) {
            scheduledFeeds = Collections.emptyList();
        } else {
            scheduledFeeds = scheduleHelper.getVisibleFeeds();
        }
    }

    public List<BaseFeed> getScheduledFeeds() {
        return scheduledFeeds;
    }
}
