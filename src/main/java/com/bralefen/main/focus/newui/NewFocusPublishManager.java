/*
 * Passes DynamicPublishManager's publish-task events to a NewExploreFocusAdapter, moving every
 * callback onto the UI thread before it touches the adapter or shows toasts. attachAdapter
 * registers this object as a listener, and release unregisters it and drops the adapter. Each
 * callback checks the adapter for null, so events that arrive after release skip the adapter work.
 * refreshPublishTasks turns the manager's current tasks into PublishFeed rows, each with a state
 * code from getPublishState. A successful publish marks its row uploaded and runs the onPublished
 * callback.
 */
package com.bralefen.main.focus.newui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.feed.PublishFeed;
import com.bralefen.dynamicpublish.DynamicPublishListener;
import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.dynamicpublish.task.PublishTask;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

public class NewFocusPublishManager implements DynamicPublishListener, WeakHandler.IHandler {

    private WeakHandler handler = new WeakHandler(this);
    private RelativeLayout container;

    private NewExploreFocusAdapter adapter;
    private Function0 onPublished;
    private TextView tipView;
    private boolean tipShown = false;

    public NewFocusPublishManager(RelativeLayout container, Function0 onPublished) {
        this.container = container;
        this.onPublished = onPublished;
    }

    /**
     * Status code 100 is checked first, so it gives 2 even while the task is publishing. Otherwise
     * a publishing task gives 1, code 0 gives 0, and any other code gives 3; for example, code 5
     * on a task that is not publishing gives 3.
     */
    private int getPublishState(PublishTask task) {
        boolean isPublishing = task.isPublishing();
        int statusCode = task.getStatusCode();
        int status = 0;
        if (statusCode == 100) {
            status = 2;
        } else {
            if (isPublishing) {
                status = 1;
            } else {
                if (statusCode == 0) {
                    status = 0;
                } else {
                    status = 3;
                }
            }
        }
        return status;
    }

    @Override
    public void onTaskAdded(PublishTask task) {
        // A newly added task rebuilds all publish rows from the manager's full task list instead
        // of inserting just one.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPublishTasks();
            }
        });
    }

    class PublishFailedRunnable implements Runnable {

        int pubType = 0;
        String pubId = "";
        int state = 0;
        String m = "";

        /**
         * setArgs returns this, so one expression both creates and fills the runnable; each
         * failure gets its own instance, so two pending failures never share arguments.
         */
        public Runnable setArgs(int pubType, String pubId, int state, String m) {
            this.pubType = pubType;
            this.pubId = pubId;
            this.state = state;
            this.m = m;
            return this;
        }

        @Override
        public void run() {
            if (adapter != null) {
                adapter.onPublishFailed(pubId);
            }

            // a message from the task takes precedence over the default failure text
            if (!TextUtils.isEmpty(m)) {
                ToastUtils.showToast(AppEnvLite.getContext(), m);
            } else {
                // With no message from the task, a failed pubType 1 task shows a separate text
                // when LocalVideoManager is disabled.
                if (pubType == 1 && !LocalVideoManager.isEnabled()) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.publish_video_unavailable));
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.publish_failed));
                }
            }
        }
    }

    @Override
    public void onTaskFailed(PublishTask task, String msg) {
        // The task's fields are read here, on the callback's thread, and only the copied values
        // move to the UI thread.
        ThreadUtils.runOnUiThread(new PublishFailedRunnable().setArgs(task.getPubType(), task.getPubId(), task.getStatusCode(), msg));
    }

    @Override
    public void onTaskProgress(PublishTask task, int percent) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.updatePublishProgress(task.getPubId(), percent);
                }
            }
        });
    }

    @Override
    public void onTaskSuccess(PublishTask task) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.markPublishUploaded(task.getPubId());
                }
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.publish_success));
                // onPublished runs even when no adapter is attached.
                onPublished.invoke();
            }
        });
    }

    public void release() {
        this.adapter = null;
        DynamicPublishManager.getInstance().removeListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 101) {
            // Message 101 hides the tip only when the tip was marked shown and a tip view exists.
            if (tipShown && tipView != null) {
                tipView.setVisibility(View.GONE);
            }
        }
    }

    public void attachAdapter(NewExploreFocusAdapter adapter) {
        this.adapter = adapter;
        // Listener registration happens here rather than in the constructor, so task events start
        // only once an adapter can receive them.
        DynamicPublishManager.getInstance().addListener(this);
    }

    public void refreshPublishTasks() {
        List<PublishTask> pubTasks = DynamicPublishManager.getInstance().getTasks();
        List<PublishFeed> pubFeeds = new ArrayList<>();
        for (PublishTask task : pubTasks) {
            PublishFeed feed = new PublishFeed();
            feed.pubId = task.getPubId();
            feed.pubType = task.getPubType();
            feed.progress = task.getProgress();
            feed.state = getPublishState(task);
            pubFeeds.add(feed);
        }
        // An empty task list leaves the adapter's current publish rows untouched, and tasks are
        // marked shown only after an adapter has actually received them.
        if (adapter != null && pubFeeds.size() > 0) {
            adapter.updatePublishFeeds(pubFeeds);
            DynamicPublishManager.getInstance().markTasksShown();
        }
    }

}
