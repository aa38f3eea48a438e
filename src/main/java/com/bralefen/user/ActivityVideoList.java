/*
 * Loads the user's videos and lets them be selected for deletion. onCreate registers this activity
 * with a VideoManager and starts a query. onEvent keeps only events whose high 16 bits match the
 * video module, and hands the "list loaded" code to onVideosLoaded, which fills the list or shows
 * the empty view. selectedCount drives the delete bar's label and colours, and onDestroy
 * unregisters and releases the manager.
 */
package com.bralefen.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bralefen.ActivityBase;
import com.bralefen.R;
import com.bralefen.config.AppConfig;
import com.bralefen.core.model.video.VideoItem;
import com.bralefen.core.manager.DefaultResults;
import com.bralefen.core.manager.util.EventListener;
import com.bralefen.video.VideoManager;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;

/**
 * Lists videos from VideoManager, which reports results through onEvent. checked holds one
 * selection flag per video.
 */
public class ActivityVideoList extends ActivityBase implements EventListener {

    private VideoManager videoManager;
    private ListView listView;
    private ProgressBar loadingBar;

    TextViewWithFont editButton;
    TextViewWithFont deleteButton;

    VideoListAdapter adapter;

    TextViewWithFont emptyView;

    ArrayList<VideoItem> videos;
    /**
     * Allocated at the size of the first non-empty list, when the adapter is created.
     */
    boolean[] checked;

    /**
     * The number of selected videos, shown in the delete label.
     */
    int selectedCount = 0;

    boolean destroyed = false;

    Runnable refreshTask = new VideoListRunnable(this);

    Handler handler = new VideoListHandler(this);

    /**
     * The full event code is matched here, after onEvent has already checked the module prefix.
     */
    private Object handleVideoEvent(int code, Object[] args) {
        switch (code) {
            // video list loaded
            case 150732807:
                onVideosLoaded((ArrayList<VideoItem>) args[0]);
                return DefaultResults.DEFAULT_RESULT;
        }
        return DefaultResults.DEFAULT_RESULT;
    }

    /**
     * Static bridge that lets other classes refresh the delete label.
     */
    static void access$3500(ActivityVideoList activity) {
        activity.updateDeleteButton();
    }

    private void updateDeleteButton() {
        if (selectedCount > 0) {
            // With 3 selected, the label reads "删除(3)" in white on color_L5; with none it reverts
            // to plain text on white.
            deleteButton.setText(String.format("删除(%d)", selectedCount));
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_L5));
        } else {
            deleteButton.setTextColor(getResources().getColor(R.color.alpha70_black));
            deleteButton.setBackgroundColor(Color.WHITE);
            deleteButton.setText("删除");
        }
    }

    private void onVideosLoaded(ArrayList<VideoItem> list) {
        loadingBar.setVisibility(View.GONE);

        if (list != null && list.size() > 0) {
            // The first non-empty load creates the adapter, attaches it and shows the edit button;
            // later loads only swap the list and refresh the view.
            if (adapter == null) {
                videos = list;
                checked = new boolean[videos.size()];
                adapter = new VideoListAdapter(this);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                editButton.setVisibility(View.VISIBLE);
            } else {
                videos = list;
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty result shows the empty view and hides the edit button, but does not
            // clear rows already shown.
            emptyView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        }
    }

    @Override
    public Object onEvent(int event, Object... args) {
        Object result = null;
        // the high 16 bits select the module
        switch (event & 0xFFFF0000) {
            // 150732807 is 0x08FC0007, which masked with 0xFFFF0000 gives 0x08FC0000, or
            // 150732800, so that code reaches this case.
            case 150732800:
                result = handleVideoEvent(event, args);
                break;
            default:
                result = DefaultResults.DEFAULT_RESULT;
                break;
        }
        return result;
    }

    public void hideDeleteBar(int time) {
        ViewPropertyAnimator animator = deleteButton.animate();
        animator.setDuration(time);
        // Moves the bar down by its own height; with a time of 0 it jumps out of view at once.
        animator.translationY(deleteButton.getHeight());
        animator.start();
    }

    public void showDeleteBar(int time) {
        // The bar is made visible first, then slides back to its laid-out position.
        deleteButton.setVisibility(View.VISIBLE);
        ViewPropertyAnimator animator = deleteButton.animate();
        animator.setDuration(time);
        animator.y(deleteButton.getHeight());
        animator.translationY(0);
        animator.start();
    }

    public void backListener(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        videoManager = new VideoManager(getApplication());
        // The listener must be registered before the query, so the result can reach onEvent.
        videoManager.addListener(this);
        videoManager.queryVideos(AppConfig.configs[1]);

        listView = (ListView) findViewById(R.id.list);

        editButton = (TextViewWithFont) findViewById(R.id.text_edit);
        editButton.setOnClickListener(new EditClickListener(this));

        listView.setOnItemClickListener(new VideoItemClickListener(this));

        deleteButton = (TextViewWithFont) findViewById(R.id.text_delete);

        deleteButton.setOnClickListener(new DeleteClickListener(this));

        emptyView = (TextViewWithFont)findViewById(R.id.text_empty);
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        // The delete bar starts hidden, with no animation.
        hideDeleteBar(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages with what 0 are removed and the listener is dropped before the manager
        // is released, so no result arrives after the activity is gone.
        handler.removeMessages(0);
        videoManager.removeListener(this);
        videoManager.release();
        videoManager = null;
    }
}
