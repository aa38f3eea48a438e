package com.bralefen.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bralefen.base.BaseActivity;
import com.bralefen.play.BralefenPlayView;

import java.io.Serializable;

/**
 * Plays a video that a viewer shared into a live room's fly-screen (a tap on the fly item opens
 * it): the video of FlyVideoData.url over the whole screen, stopped when the screen closes.
 */
public class VideoPreviewActivity extends BaseActivity {
    public static final String EXTRA_FLY_VIDEO = "fly_video_data";

    /** The shared video and who shared it where. */
    public static class FlyVideoData implements Serializable {
        public String roomId;
        public String url;
        public String coverUrl;
        public String videoId;
        public String author;
        public String nickname;
        public String originAuthor;
        public String origin_nickname;
    }

    private BralefenPlayView playView;

    public static void start(Activity activity, FlyVideoData data) {
        if (activity == null || data == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra(EXTRA_FLY_VIDEO, data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = getIntent().getSerializableExtra(EXTRA_FLY_VIDEO);
        if (!(extra instanceof FlyVideoData) || ((FlyVideoData) extra).url == null) {
            finish();
            return;
        }
        FlyVideoData data = (FlyVideoData) extra;
        FrameLayout root = new FrameLayout(this);
        playView = new BralefenPlayView(this);
        root.addView(playView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        playView.setVideoPath(data.url);
        playView.start();
    }

    @Override
    protected void onDestroy() {
        if (playView != null) {
            playView.release();
        }
        super.onDestroy();
    }
}
