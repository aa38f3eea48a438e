package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.qchatkit.R;
import com.qihoo.videocloud.view.QHVCTextureView;

/**
 * A video page of the group chat's media viewer: the player surface, the cover with its big play
 * button, a loading mark, the close button and the control row (play/pause, elapsed time, seek
 * bar, length). GroupMediaViewerManager drives its views.
 */
public class GroupVideoView extends FrameLayout {

    public QHVCTextureView textureView;
    public ImageView videoCoverView;
    public View bigPlayBtn;
    public View loadingView;
    public View closeView;
    public View controlLayout;
    public ImageView playBtn;
    public TextView timeView;
    public SeekBar seekBar;
    public TextView durationView;

    public GroupVideoView(Context context) {
        this(context, null);
    }

    public GroupVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_group_video_view, this, true);
        textureView = findViewById(R.id.qhvc_textureview);
        videoCoverView = findViewById(R.id.video_cover_view);
        bigPlayBtn = findViewById(R.id.big_play_view);
        loadingView = findViewById(R.id.img_loading_view);
        closeView = findViewById(R.id.close_view);
        controlLayout = findViewById(R.id.vc_layout);
        playBtn = findViewById(R.id.play_pause_view);
        timeView = findViewById(R.id.time_view);
        seekBar = findViewById(R.id.seek_Bar);
        durationView = findViewById(R.id.duration_view);
    }
}
