package com.bralefen.main.feed.linear.component;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.feed.VideoFeed;

/**
 * Written for the build: the first commit lacks it. Picks the video of a feed list to play: after a
 * layout pass (schedule), the first row on screen that holds a video feed; the pick is dropped when
 * its row leaves the screen. The player is no part of the lists; the pick is kept for it
 * (getScheduledPosition).
 */
public class VideoSchedulerManager implements RecyclerView.OnChildAttachStateChangeListener {

    /** The list's adapter: the video feed of a row, null for a row without one. */
    public interface VideoScheduler {
        VideoFeed getVideoFeed(int position);
    }

    private final VideoScheduler scheduler;
    private int scheduledPosition = RecyclerView.NO_POSITION;

    public VideoSchedulerManager(VideoScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void schedule(RecyclerView recyclerView) {
        scheduledPosition = RecyclerView.NO_POSITION;
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i));
            if (position != RecyclerView.NO_POSITION && scheduler.getVideoFeed(position) != null) {
                scheduledPosition = position;
                return;
            }
        }
    }

    public int getScheduledPosition() {
        return scheduledPosition;
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getChildAdapterPosition(view) == scheduledPosition) {
            scheduledPosition = RecyclerView.NO_POSITION;
        }
    }
}
