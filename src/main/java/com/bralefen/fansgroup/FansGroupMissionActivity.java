/*
 * Shows fans-group missions in a full activity: the group and author ids come from the intent,
 * FansGroupMissionView loads them, and its LoadState callbacks toggle the loading and error views.
 */
package com.bralefen.fansgroup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralefen.base.BaseActivity;
import com.bralefen.fansgroup.view.FansGroupMissionView;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;

/**
 * 任务
 */
public class FansGroupMissionActivity extends BaseActivity implements FansGroupMissionView.LoadState {
    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_AUTHOR_ID = "author_id";

    private TopBarView topBar;
    private FansGroupMissionView missionView;
    private View loadingView;
    private ViewError errorView;

    private String groupId;
    private String authorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_group_mission_activity);
        initViews();
        loadMission();
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.titleView.setText(StringUtils.getString(R.string.fans_group_mission_part));
        missionView = (FansGroupMissionView) findViewById(R.id.fans_group_mission);
        missionView.setLoadState(this);
        loadingView = findViewById(R.id.fans_group_mission_loading);
        // The loading view starts visible, so something shows before the first callback arrives.
        loadingView.setVisibility(View.VISIBLE);
        errorView = (ViewError) findViewById(R.id.fans_group_mission_error);
        errorView.setErrorText(StringUtils.getString(R.string.fans_group_mission_error));
        errorView.setup();
    }

    /**
     * Reads the ids from the intent on every call, so retries reuse the launch values; any
     * exception, including one from load, is swallowed.
     */
    private void loadMission() {
        try {
            Intent intent = getIntent();
            String groupId = intent.getStringExtra(EXTRA_GROUP_ID);
            String authorId = intent.getStringExtra(EXTRA_AUTHOR_ID);
            missionView.load(authorId, groupId);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onLoading() {
        loadMission();
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Success and failure both hide the loading view; only failure shows the error view, and the
     * mission view's own visibility is never changed here.
     */
    @Override
    public void onLoadSuccess() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed() {
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
}
