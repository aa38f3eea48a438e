/*
 * Mirrors the publish task queue into the focus feed adapter and reports outcomes with toasts.
 * bind stores the adapter and registers as a publish listener. Task callbacks then hand their work
 * to ThreadUtils.runOnMainThread, where they update progress, mark success or failure, or rebuild
 * the whole list from DynamicPublishManager. unbind clears the adapter before removing the
 * listener. Every posted runnable checks the adapter for null because it may run after unbind.
 */
package com.bralefen.main.focus.publish;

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
import com.bralefen.main.focus.newui.NewExploreFocusAdapter;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FocusPublishManager implements DynamicPublishListener, WeakHandler.IHandler {

    private RelativeLayout container;

    private TextView hintView;

    private NewExploreFocusAdapter adapter;

    /**
     * Starts false and gates the hiding of the hint in handleMessage.
     */
    private boolean visible = false;

    private WeakHandler handler = new WeakHandler(this);

    public FocusPublishManager(RelativeLayout container) {
        this.container = container;
    }

    @Override
    public void onTaskSuccess(final PublishTask task) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The success toast is shown even when no adapter is bound.
                if (adapter != null)
                    adapter.markPublishUploaded(task.getPubId());
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.publish_success));
            }
        });
    }

    @Override
    public void onTaskAdded(final PublishTask task) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshPublishTasks();
            }
        });
    }

    @Override
    public void onTaskProgress(final PublishTask task, final int progress) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null)
                    adapter.updatePublishProgress(task.getPubId(), progress);
            }
        });
    }

    @Override
    public void onTaskFailed(final PublishTask task, final String error) {
        ThreadUtils.runOnMainThread(new Runnable() {
            // The anonymous runnable keeps its arguments in fields filled by setArgs, which
            // returns the runnable so it can be built and filled in one expression; the task
            // values are read on the calling thread when setArgs runs.
            int type = 0;
            String pubId = "";
            String errorText = "";
            int progress = 0;

            public Runnable setArgs(int type, String pubId, int progress, String errorText) {
                this.type = type;
                this.pubId = pubId;
                this.progress = progress;
                this.errorText = errorText;
                return this;
            }

            @Override
            public void run() {
                if (adapter != null)
                    adapter.onPublishFailed(pubId);
                // Toast choice: a non-empty error text wins; otherwise a type 1 task with
                // LocalVideoManager disabled gets the video message; anything else gets the
                // generic failure message.
                if (!TextUtils.isEmpty(errorText))
                    ToastUtils.showToast(AppEnvLite.getContext(), errorText);
                else if (type == 1 && !LocalVideoManager.isEnabled())
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.publish_video_unavailable));
                else
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.publish_failed));
            }
        }.setArgs(task.getPubType(), task.getPubId(), task.getProgress(), error));
    }

    /**
     * 取消发布监听
     */
    public void unbind() {
        adapter = null;
        DynamicPublishManager.getInstance().removeListener(this);
    }

    public void bind(NewExploreFocusAdapter adapter) {
        this.adapter = adapter;
        DynamicPublishManager.getInstance().addListener(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // Hides the hint only when visible is set and a hint view exists; other message codes are
        // ignored.
        if (msg.what == 0x65) {
            if (visible && null != hintView)
                hintView.setVisibility(View.GONE);
        }
    }

    /**
     * 计算发送状态
     *
     * @return 0=未开始 1=失败 2=完成 3=发送中
     */
    private int computeState(PublishTask t) {
        boolean isError = t.isFailed();
        int progress = t.getProgress();
        // Checks run in order, so progress 100 counts as done even if the task failed. Example: a
        // failed task at 40 gives 1, a running task at 40 gives 3, and a task that has not failed
        // at 0 gives 0.
        return (progress == 100) ? 2 : isError ? 1 : 0 != progress ? 3 : 0;
    }

    /**
     * 获取本地数据源
     */
    public void refreshPublishTasks() {
        // Builds a fresh PublishFeed snapshot for every task on each call rather than patching
        // existing items.
        List<PublishTask> list = DynamicPublishManager.getInstance().getTasks();
        List<PublishFeed> items = new ArrayList<PublishFeed>();
        for (PublishTask item : list) {
            PublishFeed feed = new PublishFeed();
            feed.pubId = item.getPubId();
            feed.pubType = item.getPubType();
            feed.progress = item.getProgress();
            feed.state = computeState(item);
            items.add(feed);
        }
        // With no bound adapter or no tasks, nothing is pushed and tasks are not marked shown, so
        // an empty queue leaves the adapter's previous feeds in place.
        if (null != adapter && items.size() > 0) {
            adapter.updatePublishFeeds(items);
            DynamicPublishManager.getInstance().markTasksShown();
        }
    }
}
