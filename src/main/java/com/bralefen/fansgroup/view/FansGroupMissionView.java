package com.bralefen.fansgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.bean.ClubMemberTaskBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * The tasks of the user in an anchor's fans group, one FansGroupMemberTaskItemView a task (the
 * task list request of FansGroupManager); the host is told whether a load succeeded or failed.
 */
public class FansGroupMissionView extends ScrollView {

    /** Told how a load goes; onLoading asks the host to load again (and show that it loads). */
    public interface LoadState {
        void onLoading();

        void onLoadSuccess();

        void onLoadFailed();
    }

    private final LinearLayout taskList;
    private LoadState loadState;
    private String authorId;
    private String groupId;

    public FansGroupMissionView(Context context) {
        this(context, null);
    }

    public FansGroupMissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        taskList = new LinearLayout(context);
        taskList.setOrientation(LinearLayout.VERTICAL);
        addView(taskList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }

    /** Loads and shows the user's tasks in the group groupId of the anchor authorId. */
    public void load(String authorId, String groupId) {
        this.authorId = authorId;
        this.groupId = groupId;
        FansGroupManager.getInstance().getTaskList(authorId, groupId, new ModelRequestListener<ClubMemberTaskBean>() {
            @Override
            public void onAsyncResponse(ClubMemberTaskBean response) {
            }

            @Override
            public void onResponse(ClubMemberTaskBean response) {
                showTasks(response);
                if (loadState != null) {
                    loadState.onLoadSuccess();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ClubMemberTaskBean response) {
                if (loadState != null) {
                    loadState.onLoadFailed();
                }
            }
        });
    }

    /** The anchor looks at the tasks of the own group: they are loaded again. */
    public void updateOwnMission() {
        load(authorId, groupId);
    }

    void showTasks(ClubMemberTaskBean bean) {
        taskList.removeAllViews();
        if (bean == null || bean.task == null) {
            return;
        }
        for (ClubMemberTaskBean.ClubTask task : bean.task) {
            if (task == null) {
                continue;
            }
            task.authorID = authorId;
            task.groupID = groupId;
            FansGroupMemberTaskItemView item = new FansGroupMemberTaskItemView(getContext());
            item.setItemEnabled(true);
            item.setTask(task);
            taskList.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
