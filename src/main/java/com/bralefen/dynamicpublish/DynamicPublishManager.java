package com.bralefen.dynamicpublish;

import android.text.TextUtils;

import com.bralefen.dynamicpublish.task.PublishTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the dynamics being published: a task added is run at once (its uploads, then the post) and
 * its listeners are told of it being added, its progress, and its end. A failed task stays until
 * it is retried or cancelled; a published one until the lists that show tasks have shown it
 * ({@link #markTasksShown}).
 */
public class DynamicPublishManager {

    private static final DynamicPublishManager INSTANCE = new DynamicPublishManager();

    private final List<PublishTask> tasks = new CopyOnWriteArrayList<>();
    private final List<DynamicPublishListener> listeners = new CopyOnWriteArrayList<>();

    private final PublishTask.Callback callback = new PublishTask.Callback() {
        @Override
        public void onProgress(PublishTask task, int progress) {
            for (DynamicPublishListener l : listeners) {
                l.onTaskProgress(task, progress);
            }
        }

        @Override
        public void onPublished(PublishTask task) {
            for (DynamicPublishListener l : listeners) {
                l.onTaskSuccess(task);
            }
        }

        @Override
        public void onFailed(PublishTask task, String error) {
            for (DynamicPublishListener l : listeners) {
                l.onTaskFailed(task, error);
            }
        }
    };

    public static DynamicPublishManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DynamicPublishListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DynamicPublishListener listener) {
        listeners.remove(listener);
    }

    /** The tasks, oldest first. */
    public List<PublishTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    public void addTask(PublishTask task) {
        tasks.add(task);
        for (DynamicPublishListener l : listeners) {
            l.onTaskAdded(task);
        }
        startTask(task.getPubId());
    }

    /** Runs the task unless it is running or published already. */
    public void startTask(String pubId) {
        PublishTask task = find(pubId);
        if (task != null && !task.isPublishing() && task.getStatusCode() != PublishTask.STATUS_PUBLISHED) {
            task.start(callback);
        }
    }

    /** Runs a failed task again. */
    public void retryTask(String pubId) {
        PublishTask task = find(pubId);
        if (task != null && task.isFailed()) {
            task.start(callback);
        }
    }

    public void cancelTask(String pubId) {
        PublishTask task = find(pubId);
        if (task != null) {
            task.cancel();
            tasks.remove(task);
        }
    }

    /** The lists have shown the tasks: the published ones go. */
    public void markTasksShown() {
        for (PublishTask task : tasks) {
            if (task.getStatusCode() == PublishTask.STATUS_PUBLISHED) {
                tasks.remove(task);
            }
        }
    }

    private PublishTask find(String pubId) {
        for (PublishTask task : tasks) {
            if (TextUtils.equals(task.getPubId(), pubId)) {
                return task;
            }
        }
        return null;
    }
}
