/*
 * Floating, draggable player for the first voice clip of a bound feed, showing the author's avatar
 * with play, stop, loading and praise controls. bindFeed picks the clip and either plays a cached
 * file or asks VoiceDealingManager to download it; the download callback then starts playback.
 * playState drives the icons and VoiceSignAudioPlayer. While a feed and clip are bound, each state
 * change is mirrored into the VoiceInfo fields and the feed is posted on the EventBus.
 * dispatchTouchEvent consumes all touches, dragging the view inside its parent and turning short
 * taps into clicks on child views, while a delayed handler message hides the view when it is idle.
 */
package com.bralefen.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.glide.GlideImageLoader;
import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VoiceFeed;
import com.bralefen.bean.feed.VoiceInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.utils.ToastUtils;
import com.bralefen.voicesign.view.PlayListerner;
import com.bralefen.voicesign.view.VoiceSignAudioPlayer;

import java.io.File;

public class VoicePlayView extends RelativeLayout implements WeakHandler.IHandler, PlayListerner, MediaPlayer.OnCompletionListener {
    private ImageView avatarView;
    private ImageView loadingIcon;  // 播放中显示 点击停止
    private ImageView pauseIcon;   // 下载中显示
    private ImageView playIcon; // 未播放时显示 点击播放
    private ImageView praiseView; // 点赞

    private View anchorView = null;

    private VoiceInfo currentVoice;
    private Listener listener = null;

    private BaseFocusFeed feed = null;

    /**
     * Message 1 on this handler is the auto-hide timer. Several places send it with a 5 s delay,
     * and any touch or the start of playback cancels it.
     */
    private WeakHandler handler = new WeakHandler(this);

    private VoiceDealingManager dealingManager = new VoiceDealingManager();
    private VoiceSignAudioPlayer audioPlayer = new VoiceSignAudioPlayer( );

    /**
     * While this is empty there is no playable file, and pausePlayback, resumePlayback and
     * startPlayback do nothing.
     */
    private String localPath;
    // 0 初始 1 播放中 2 暂停
    private int playState = 0;

    /**
     * Drag limits in the parent's coordinates, captured on the first touch and compared with the
     * view's left/top and right/bottom edges.
     */
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    /**
     * Difference between the view's position and the finger's raw position at ACTION_DOWN, so the
     * view keeps the same grip point while dragged.
     */
    private float dragOffsetX;
    private float dragOffsetY;
    private float downX;
    private float downY;
    private int viewWidth;
    private int viewHeight;
    private boolean boundsReady = false;

    /**
     * Rounds to the nearest pixel. For example, 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25,
     * which is cast to 14.
     */
    public static int dpToPx(Context context, float f) {
        return (int) (f * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }



    public VoicePlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        View.inflate(context, R.layout.voice_play_view, this);
        boundsReady = false;
        avatarView = this.findViewById(R.id.voice_avatar);
        playIcon = this.findViewById(R.id.voice_play);
        loadingIcon = this.findViewById(R.id.voice_stop);
        pauseIcon = this.findViewById(R.id.voice_loading);
        praiseView = this.findViewById(R.id.voice_praise);
        // Results for every download started by loadAndPlay arrive here.
        dealingManager.setListener(new VoiceDealingManager.AudioLoadListener() {
            @Override
            public void onLoadStart() {
                showPauseIcon();
            }

            @Override
            public void onLoadResult(boolean success, int position, String url, String localpath) {
                // Clears the loading icon whatever the outcome.
                showPlayingIcon();
                if (url != null && localpath != null) {
                    // A result for a clip other than the one now bound is ignored, so a late
                    // download for an earlier feed does not start playing.
                    if (currentVoice != null && TextUtils.equals(currentVoice.url, url)) {
                        if (success) {
                            localPath = localpath;
                            startPlayback();
                        } else {
                            ToastUtils.showToast(AppEnvLite.getContext(), "语音下载失败");
                            // No playback follows a failure, so the auto-hide timer is armed.
                            handler.sendEmptyMessageDelayed(1, 5000);
                        }
                    }
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "语音下载失败");
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
            }
        });
    }
    /**
     * Runs lazily on the first ACTION_DOWN, when this view and its parent have been laid out and
     * report real sizes.
     */
    private void initBounds() {
        captureSize();
        computeDragBounds();
        boundsReady = true;
    }

    /**
     * The bounds span the whole parent, from 0 to its width and height. The parent must be a View
     * for the casts to succeed.
     */
    private void computeDragBounds() {

        this.minX = 0;

        this.maxX = ((View) getParent()).getWidth();

        this.minY = 0;

        this.maxY = ((View) getParent()).getHeight();

    }

    private void captureSize() {

        this.viewWidth = getWidth();

        this.dragOffsetX = 0;

        this.viewHeight = getHeight();

        this.dragOffsetY = 0;

    }

    /**
     * animate().x/y move the view through its translation, so zeroing it returns the view to its
     * layout position.
     */
    public void resetTranslation() {
        setTranslationX(0);
        setTranslationY(0);
    }

    public void hide(){
        // reset runs first, so playback stops and the player callbacks are detached before the
        // view disappears.
        reset();
        setVisibility(GONE);
        resetTranslation();
    }

    private void reset() {          // 重置
        // The final stopped state is published only while a clip is bound. stopAudio needs the old
        // localPath, so it runs before the fields are cleared.
        if (feed != null && currentVoice != null) {
           stopAudio();
            currentVoice.isPlaying = false;
            currentVoice.showDuration = currentVoice.duration;
            currentVoice.changeState = 2;
            EventBusManager.getInstance().getEventBus().post(feed);
        }
        currentVoice = null;
        localPath = "";
        anchorView = null;
        feed = null;
        // Detaching the player callbacks keeps events from the old clip from updating the next
        // bound feed.
        audioPlayer.setPlayListener(null);
        audioPlayer.setOnCompletionListener(null);
        playState = 0;
    }

    public interface Listener {
        void onPlayClick();
        void onStopClick();
        void onCloseClick();
    }

    public void setListener(Listener clickLisenter) {
        listener = clickLisenter;
    }

    public void pausePlayback(){                            // 暂停状态显示
        if(TextUtils.isEmpty(localPath)){
            return;
        }
        loadingIcon.setVisibility(GONE);
        playIcon.setVisibility(VISIBLE);
        audioPlayer.pause(localPath);
        setPlayState(2);
    }
    /**
     * 开始或继续播放语音
     */
    public void resumePlayback(){
        if(TextUtils.isEmpty(localPath)){
            return;
        }
        loadingIcon.setVisibility(VISIBLE);
        playIcon.setVisibility(GONE);
        // 需要判断之前的播放状态
        if(playState == 2){
            audioPlayer.resume(localPath);
        }else if(playState == 0){
            audioPlayer.play(localPath);
        }
        // From state 1 neither player call runs. The state is only set again, which repeats the
        // related-feed request.
        setPlayState(1);
    }


    public void onFavoriteChanged(BaseFocusFeed feed) {
        BaseFocusFeed realFeed = feed.getRealFeed();
        if (realFeed instanceof VoiceFeed) {
            VoiceFeed voiceFeed = (VoiceFeed) realFeed;
            // Only the first clip of a voice feed is compared, the same one bindFeed plays. The
            // favorite flag is read from the passed wrapper feed.
            if (voiceFeed.voiceList.get(0).equals(currentVoice)) {
                // 收藏改变了
                praiseView.setSelected(feed.favorited);
            }
        }
    }

    /**
     * Shows only the play button and hides the stop and loading icons. The download callback uses
     * it to leave the loading state.
     */
    public void showPlayingIcon() {
        playIcon.setVisibility(VISIBLE);
        loadingIcon.setVisibility(GONE);
        pauseIcon.setVisibility(GONE);
    }

    public void showPauseIcon() {           // 显示暂停图标 就是加载状态
        playIcon.setVisibility(GONE);
        loadingIcon.setVisibility(GONE);
        pauseIcon.setVisibility(VISIBLE);
    }

    public void showStoppedState() {         // 显示停止状态
        loadingIcon.setVisibility(GONE);
        playIcon.setVisibility(VISIBLE);
        // setPlayState(0) publishes the stopped state and arms auto-hide before the player itself
        // is stopped.
        setPlayState(0);
        stopAudio();

    }

    private void stopAudio(){
        audioPlayer.stop(localPath);
    }

    /**
     * Event coordinates are relative to this view, and a child's getX/getY are relative to this
     * view as its parent, so both share one frame. Points exactly on an edge count as hits.
     */
    private boolean hitTest(View view, MotionEvent event) {
        if (view == null)
            return false;
        float x = view.getX();
        float y = view.getY();
        if (event.getX() < x || event.getX() > x + view.getWidth() || event.getY() < y
                || event.getY() > y + view.getHeight()) {
            return false;
        } else {
            return true;
        }
    }

    private void handleClick(MotionEvent event) {
        // Children are scanned in index order. The first visible, clickable child under the tap
        // takes it, even if its id matches no branch.
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            if (hitTest(view, event) && view.isClickable() && view.getVisibility() == View.VISIBLE) {
                int id = view.getId();
                if (R.id.voice_play == id) {    // 播放按钮点击
                    if(listener!=null) {
                        listener.onPlayClick();
                    }
                } else if (R.id.voice_stop == id) {   // 停止按钮点击
                    if(listener!=null){
                        listener.onStopClick();
                    }
                } else if (R.id.voice_praise == id) { // 点赞按钮的点击

                    if (feed != null && currentVoice != null) {
                        // The praise toggle adjusts the count locally and tags the clip with
                        // changeState 3 before the feed is posted to subscribers.
                        feed.favorited = !feed.favorited;
                        if (feed.favorited) {
                            feed.praises += 1;
                        } else {
                            feed.praises -= 1;
                        }
                        praiseView.setSelected(feed.favorited);
                        currentVoice.changeState = 3;
                        EventBusManager.getInstance().getEventBus().post(feed);
                    }
                }else if (R.id.voice_close == id){
                    if(listener!=null){
                        listener.onCloseClick();
                    }
                }
                break;
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch cancels a pending auto-hide. It is armed again on release when not playing.
        handler.removeMessages(1);
        float x, y;
        float[] bound = {0, 0, 0, 0};

        // Candidate left edge, clamped to the parent. If the right edge would overflow, the left
        // edge is pulled back. For example, with parent width 1080, view width 200, rawX 1000 and
        // offset -50, the left edge is 950 and the right edge 1150 > 1080, so the right edge
        // becomes 1080 and the left 880.
        x = event.getRawX() + this.dragOffsetX;

        if (x < minX) {
            x = minX;
        }

        bound[0] = x;

        x += viewWidth;

        if (x > maxX) {
            x = maxX;
            bound[0] = x - viewWidth;
        }

        bound[2] = x;
        // The vertical position is clamped the same way against minY and maxY.
        y = event.getRawY() + this.dragOffsetY;

        if (y < minY) {
            y = minY;
        }

        bound[1] = y;

        y += viewHeight;

        if (y > maxY) {
            y = maxY;
            bound[1] = y - viewHeight;
        }

        bound[3] = y;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!boundsReady) {
                    initBounds();
                }
                downX = event.getRawX();
                downY = event.getRawY();
                // For example, a view at x 300 touched at raw x 350 gets an offset of -50, so a
                // move to raw x 500 places it at 450.
                dragOffsetX = getX() - event.getRawX();
                dragOffsetY = getY() - event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:

                // Zero duration moves the view at once on every move event.
                animate().x(bound[0]).y(bound[1]).setDuration(0).start();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A release within 5 dp of the press on both axes counts as a tap. Anything larger
                // was a drag and is not treated as a click.
                if (event.getAction() == MotionEvent.ACTION_UP && (Math.abs(event.getRawX() - downX) < dpToPx(getContext(), 5) && Math.abs(event.getRawY() - downY) < dpToPx(getContext(), 5))) {
                    handleClick(event);
                    dragOffsetX = 0;
                    dragOffsetY = 0;
                }
                if(playState!=1) {         //不是在播放状态 那就5s后自动隐藏
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
            }
            default:
                break;
        }

        // Returning true without calling super consumes every event, so children never get touches
        // and clicks reach them only through handleClick.
        return true;
    }

    public void bindFeed(BaseFocusFeed feed, View anchorView) {
        if (feed == null) {
            return;
        }

        // Binding the same feed again skips setup and acts on the current state below, so a
        // playing or paused clip is stopped.
        if (!feed.equals(this.feed)) {      // 如果传入的feed 和当前播放的不一样在设置播放的条件
            // reset returns playState to 0, so a newly bound feed autoplays.
            reset();
            this.feed = feed;
            this.anchorView = anchorView;
            // If the first clip is missing or has an empty URL, the method returns with the feed
            // stored and currentVoice null, so nothing plays.
            VoiceFeed voiceFeed = (VoiceFeed) this.feed.getRealFeed();
            if (voiceFeed.voiceList == null || voiceFeed.voiceList.isEmpty()) {
                 return;
            }
            VoiceInfo info = voiceFeed.voiceList.get(0);
            if(info == null){
                return;
            }
            if(TextUtils.isEmpty(info.url)){
                return;
            }
            currentVoice = info;

            GlideImageLoader.Companion.getInstance().load(voiceFeed.author.avatar, avatarView);
            praiseView.setSelected(this.feed.favorited);
            audioPlayer.setPlayListener(this);
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                   // Completion returns the view to state 0 and stops the player.
                   showStoppedState();
                }
            });
        }
        if(playState == 0 && currentVoice != null){                   // 如果初始状态自动播放
           loadAndPlay(currentVoice);
        }else if(playState == 1 || playState == 2 ){   // 如果是播放中 需要停止
           showStoppedState();
        }

    }

    private void loadAndPlay(VoiceInfo info){
        String url = info.url;
        String path = VoiceDealingManager.getAudioFilePath(url);
        File file = new File(path);
        // A file cached by an earlier download plays at once. Otherwise playback waits for the
        // download callback, which matches on the URL rather than the position.
        if(file.exists()){
            localPath = path;
            startPlayback();
        }else {

            dealingManager.downloadAudio(-1, url, path);
        }

    }

    private void startPlayback() {
        if (TextUtils.isEmpty(localPath)) {
            return;
        }
        // Skipping when already playing keeps a second result or call from restarting the clip.
        if (playState != 1) {               // 不是在播放状态
            loadingIcon.setVisibility(VISIBLE);
            playIcon.setVisibility(GONE);
            audioPlayer.play(localPath);
            setPlayState(1);
        }
    }

    private void setPlayState(int state) {
        // playState is assigned first because markPaused reads it. State 0 resets showDuration and
        // sets changeState 2, while state 2 sets changeState 1.
        playState = state;
        if (state == 1) {
            markPlaying();
            handler.removeMessages(1);
            if (feed != null) {

                // Every entry into state 1, including a resume, fires a related-feed request with
                // the real feed's relateid.
                requestRelatedFeed(((BaseFeed)feed.getRealFeed()).relateid);
            }

        } else if (state == 0 || state == 2) {
            markPaused();
             handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 1 is the only one handled. It hides the view and resets it fully.
        if (msg.what == 1) {
            hide();
        }
    }

    @Override
    public void onProgress(int totalTime, int current) {
    }

    @Override
    public void onPlayStart(int totalTime) {
        // Publishes the clip as playing, using the player's reported total time as its displayed
        // duration.
        if (feed != null) {
            if (currentVoice != null) {
                currentVoice.isPlaying = true;
                currentVoice.showDuration = totalTime;
                currentVoice.changeState = 0;
                EventBusManager.getInstance().getEventBus().post(feed);
            }
        }
    }

    private HttpTask  requestRelatedFeed(String relateid) {
        // Asynchronous GET request with relateid as a query parameter.
        HttpRequest request = new ModelRequest<>(HttpConstant.FEED.RELATED, null);
        request.addGetParameter("relateid", relateid);
        return HttpClient.executeAsync(request);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
            // Publishes the same final state as reset: not playing, full duration, changeState 2.
            if (feed != null) {
                if (currentVoice != null) {
                    currentVoice.isPlaying = false;
                    currentVoice.showDuration = currentVoice.duration;
                    currentVoice.changeState = 2;
                    EventBusManager.getInstance().getEventBus().post(feed);
                }
        }
    }

    public void markPaused() {
        if (feed != null) {
            if (currentVoice != null) {
                currentVoice.isPlaying = false;
                if (playState == 0) {
                    currentVoice.showDuration = currentVoice.duration;
                    currentVoice.changeState = 2;
                } else {
                    currentVoice.changeState = 1;
                }
                EventBusManager.getInstance().getEventBus().post(feed);
            }
        }
    }

    public void markPlaying() {
        if (feed != null) {
            if (currentVoice != null) {
                currentVoice.isPlaying = true;
                // markPaused also sets changeState 1 for a pause, and isPlaying tells the two
                // cases apart.
                currentVoice.changeState = 1;
                EventBusManager.getInstance().getEventBus().post(feed);
            }
        }
    }


}
