/*
 * Shows one feed item of a profile as a cover picture, with an optional muted video player behind
 * it. bindFeed stores the feed and clamps its aspect ratio. It then calls updatePlayView, which
 * attaches the reused player for feeds with an mp4 and removes it for picture feeds, and finally
 * loads the cover image. A tap on the player goes to togglePlayback, which pauses, resumes or
 * starts the video. While a video starts, the icon becomes a spinning loader; onPlayFirstFrame
 * hides the icon and cover to reveal the video, and onPlayStopped or pausePlayback brings them
 * back.
 */
package com.bralefen.bar.widget.profile;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.UserInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.play.BralefenPlayView;

public class BarProfileCoverView extends ConstraintLayout implements BralefenPlayView.OnPlayStateListener {

    /**
     * Ratio bounds: 0.75 is 3:4 portrait and 16/9 is about 1.778 landscape. A 1080x1920 feed gives
     * 0.5625 and is clamped up to 0.75.
     */
    private static final float MIN_RATIO = 0.75f;
    private static final float MAX_RATIO = 16f / 9;

    private SimpleDraweeView coverImage;
    private ImageView playIcon;
    private BralefenPlayView playView;

    private UserInfo.Feed feed;
    private int coverViewId;
    private int playViewId;
    private boolean playViewAdded = false;
    private Animation loadingAnimation;

    /**
     * The clamped ratio only decides whether width or height is derived in updatePlayView; the
     * dimension string itself uses the raw feedWidth and feedHeight.
     */
    private float ratio;
    private int feedWidth = 0;
    private int feedHeight = 0;
    private boolean hasFeedSize = false;

    public BarProfileCoverView(Context context) {
        this(context, null);
    }

    public BarProfileCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bar_profile_cover_view, this);
        coverImage = (SimpleDraweeView) findViewById(R.id.bar_profile_cover_bg);
        playIcon = (ImageView) findViewById(R.id.bar_profile_play_icon);
        // A generated id is given to this layout so the player's layout params can name it as
        // their constraint target on every edge.
        coverViewId = ViewCompat.generateViewId();
        setId(coverViewId);
        loadingAnimation = AnimationUtils.loadAnimation(AppEnvLite.getContext(), R.anim.loading_rotate_anim);
    }

    /**
     * A zero width or height falls back to ratio 1 with hasFeedSize false, which makes
     * updatePlayView use a square "H,1:1".
     */
    private void computeRatio(UserInfo.Feed feed) {
        feedWidth = feed.width;
        feedHeight = feed.height;
        if (feedHeight == 0 || feedWidth == 0) {
            ratio = 1;
            hasFeedSize = false;
            return;
        }
        hasFeedSize = true;
        float tempRatio = feedWidth * 1.0f / feedHeight;
        if (tempRatio <= MIN_RATIO) {
            ratio = MIN_RATIO;
        } else if (tempRatio <= MAX_RATIO) {
            ratio = tempRatio;
        } else {
            ratio = MAX_RATIO;
        }
    }

    public void bindFeed(UserInfo.Feed feed) {
        this.feed = feed;
        computeRatio(this.feed);
        updatePlayView();
        // The colour shows until the image loads. The cover is also made visible again because
        // onPlayFirstFrame may have hidden it for the previous feed.
        coverImage.setBackgroundColor(StaggeredColors.getColor());
        coverImage.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(this.feed.image)) {
            FrescoImageLoader.getInstance().loadImage(coverImage, this.feed.image);
        }
    }

    private void updatePlayView() {
        String ratioStr = "H,1:1";
        if (hasFeedSize) {
            // A ratio at or below 1.001 (portrait or near square) uses "W", so width is computed
            // from height. For 720x1280 this gives "W,720:1280"; wider feeds use "H", so height
            // follows width.
            if (ratio <= 1.001f) {
                ratioStr = "W," + feedWidth + ":" + feedHeight;
            } else {
                ratioStr = "H," + feedWidth + ":" + feedHeight;
            }
        }
        if (!TextUtils.isEmpty(feed.mp4)) {
            // 视频
            // 显示 play icon
            playIcon.setImageResource(R.drawable.fujinren_bofang);
            playIcon.setVisibility(VISIBLE);

            // The player is created once and kept, so rebinding another video feed reuses the same
            // instance and id.
            if (playView == null) {
                playView = new BralefenPlayView(getContext());
                playViewId = ViewCompat.generateViewId();
                playView.setId(playViewId);
                playView.setOnPlayStateListener(this);
                playView.setMute(true);
                // constrain the player to all edges of this view
                ConstraintLayout.LayoutParams layoutParams = new LayoutParams(0, 0);
                layoutParams.topToTop = coverViewId;
                layoutParams.bottomToBottom = coverViewId;
                layoutParams.leftToLeft = coverViewId;
                layoutParams.rightToRight = coverViewId;
                playView.setLayoutParams(layoutParams);
            }
            if (!playViewAdded) {
                // Index 0 draws the player under the cover and icon, so the cover hides it until
                // the first frame arrives.
                addView(playView, 0);
                playViewAdded = true;

                playView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        togglePlayback();
                    }
                });
            }
            // The constraints are cloned after addView so the new player is included, and both
            // views get the same ratio so the video and cover match in size.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            constraintSet.setDimensionRatio(playViewId, ratioStr);
            constraintSet.setDimensionRatio(R.id.bar_profile_cover_bg, ratioStr);
            constraintSet.applyTo(this);
        } else {
            // 图片
            playIcon.clearAnimation();
            playIcon.setVisibility(GONE);
            // For a picture feed the player is only detached; the instance stays in playView for a
            // later video feed.
            if (playViewAdded && playView != null) {
                removeView(playView);
                playViewAdded = false;
            }
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            constraintSet.setDimensionRatio(R.id.bar_profile_cover_bg, ratioStr);
            constraintSet.applyTo(this);
        }
    }

    private void togglePlayback() {
        if (feed == null || TextUtils.isEmpty(feed.mp4)) {
            return;
        }
        String mp4Url = feed.mp4;
        // The tag holds the url last started. The same url pauses when playing and resumes when
        // paused; any other case starts the url from the beginning.
        if (playView.isPlaying() && mp4Url.equals(playView.getTag())) {
            playView.pause();
        } else if (playView.isPaused() && mp4Url.equals(playView.getTag())) {
            playView.resume();
        } else {
            //播放前 显示loading
            playIcon.setImageResource(R.drawable.cover_loading_round);
            if (loadingAnimation != null) {
                playIcon.startAnimation(loadingAnimation);
            }
            // 用来判断 是否是相同的 mp4
            playView.setTag(mp4Url);
            //播放前，先释放之前对象，播放下一个
            if (playView.isPaused()) {
                playView.release();
            }
            playView.play(mp4Url);
        }
    }

    /**
     * Stops the player and restores the icon and cover; any exception from stop is discarded.
     */
    public void pausePlayback() {
        try {
            if (playView != null && playViewAdded) {
                playView.stop();
                showPlayingState();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {

    }

    @Override
    public void onPlayFirstFrame() {
        // The guard skips the callback once the player has been detached for a picture feed.
        if (playViewAdded && playIcon != null) {
            playIcon.clearAnimation();
            playIcon.setImageResource(R.drawable.fujinren_bofang);
            playIcon.setVisibility(GONE);
            coverImage.setVisibility(GONE);
        }
    }

    @Override
    public void onError(int arg1, int arg2) {
    }

    @Override
    public void onInfo(int arg1, int arg2) {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onPlayStopped() {
        if (playViewAdded && playIcon != null) {
            showPlayingState();
        }
    }

    /**
     * Restores the idle look: it stops the loader spin, shows the play icon and shows the cover
     * again.
     */
    private void showPlayingState() {
        playIcon.clearAnimation();
        playIcon.setImageResource(R.drawable.fujinren_bofang);
        playIcon.setVisibility(VISIBLE);
        coverImage.setVisibility(VISIBLE);
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingStop() {
    }

    @Override
    public void onCompletion() {
    }
}
