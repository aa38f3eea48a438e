package com.dalvalor.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * The preview of a reopened draft of the local video editor: its clips ("pathlist") play one after
 * another, looping, under the draft's title ("title").
 */
public class ToffeeLocalVideoPreviewActivity extends Activity {
    private VideoView videoView;
    private TextView titleView;
    private ArrayList<String> pathList;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(32, 32, 32, 32);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        titleView.setText(getIntent().getStringExtra("title"));
        pathList = getIntent().getStringArrayListExtra("pathlist");
        videoView.setOnCompletionListener(mp -> playNext());
        if (pathList != null && !pathList.isEmpty()) {
            videoView.setVideoPath(pathList.get(0));
            videoView.start();
        }
    }

    private void playNext() {
        index = (index + 1) % pathList.size();
        videoView.setVideoPath(pathList.get(index));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
