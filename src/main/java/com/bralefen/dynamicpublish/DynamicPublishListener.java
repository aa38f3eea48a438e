package com.bralefen.dynamicpublish;

import com.bralefen.dynamicpublish.task.PublishTask;

/**
 * Told by {@link DynamicPublishManager} of each publish task: added, its upload progress (0-100),
 * published, or failed (with the server's message, empty when it gave none). Calls may come from a
 * worker thread.
 */
public interface DynamicPublishListener {
    void onTaskAdded(PublishTask task);

    void onTaskProgress(PublishTask task, int progress);

    void onTaskSuccess(PublishTask task);

    void onTaskFailed(PublishTask task, String error);
}
