package com.bralefen.detail;

import java.util.ArrayList;
import java.util.TimerTask;

import com.bralefen.comment.StuCommentItem;

/**
 * Every tick hands what the room's events queued (others' comments, gift senders' names) to the
 * comment panel on the main thread.
 */
public class PollTask extends TimerTask {

    private final ActivityPlay activity;

    public PollTask(ActivityPlay activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The room's events fill the queues on the main thread, so they are drained there too.
        activity.handler.obtainMessage(0, new Runnable() {
            @Override
            public void run() {
                if (activity.commentFragment == null || !activity.commentFragment.isAdded()
                        || activity.commentItems == null || activity.pendingTexts == null) {
                    return;
                }
                ArrayList<StuCommentItem> items = new ArrayList<StuCommentItem>(activity.commentItems);
                ArrayList<String> texts = new ArrayList<String>(activity.pendingTexts);
                activity.commentItems.clear();
                activity.pendingTexts.clear();
                for (StuCommentItem item : items) {
                    activity.commentFragment.appendComment(item);
                }
                for (String text : texts) {
                    activity.commentFragment.addFakeComments(text, 1);
                }
            }
        }).sendToTarget();
    }
}
