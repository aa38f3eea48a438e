/*
 * Drives one card in a swipe stack: it plays a live stream in the card's texture view, polls a
 * current-info endpoint to keep the stream id, signature and show mode up to date, and replays up
 * to five history messages into the card's chat list. On first use it also runs a guide animation.
 * start4 is the entry point: it schedules or skips the guide, builds the player, starts the poll
 * loop and loads history. resume rebuilds the player and restarts the message and poll loops,
 * reset stops them and restores the card's transforms, and destroy calls reset and then drops
 * every reference. Timed work goes through one Handler, and the destroyed and stopped flags gate
 * callbacks that arrive late; setFeedCard must come before start4 because setupPlayer reads
 * feedCard.feed and feedCard.relay unchecked.
 */
package com.bralefen.xiehou.manager;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.config.VideoRenderSurfaceViewPlugin;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.xiehou.R;
import com.bralefen.xiehou.adapter.XiehouChatAdapter;
import com.bralefen.xiehou.adapter.XiehouStackAdapter;
import com.bralefen.xiehou.bean.FeedCardBean;
import com.bralefen.xiehou.bean.HistoryMsgBean;
import com.bralefen.xiehou.sei.SeiBean;
import com.bralefen.xiehou.sei.SeiManager;
import com.bralefen.xiehou.utils.AnimationUtils;
import com.bralefen.xiehou.utils.XiehouUtils;
import com.bralefen.xiehou.view.SwipeStackItemView;
import com.lidroid.xutils.BaseBean;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:播放管理类
 */

public class SwipePlayManager {
    /**
     * Told when the guide sequence ends or is skipped; reset also calls it, and destroy clears it
     * afterwards.
     */
    private SwipePlayListener listener;
    /**
     * The card view, cast from the View passed in, so any other view type throws
     * ClassCastException in the constructor; destroy sets it to null, which is why callbacks check
     * it.
     */
    private SwipeStackItemView itemView;
    /**
     * Null before setupPlayer and after releasePlayer; restartPlayer and resume replace it with a
     * new instance.
     */
    private IQHVCPlayerAdvanced player;
    /**
     * feed.sn, relay.channel and relay.getUsign() form the player's data source, and feed.relateid
     * is the id sent by both the history and current-info requests.
     */
    private FeedCardBean feedCard;


    /**
     * Only stores references; no playback, requests or animation start until start4.
     */
    public SwipePlayManager(Context context, View viewCard, XiehouStackAdapter adapter) {
        itemView = (SwipeStackItemView) viewCard;
        this.context = context;
        mAdapter = adapter;


    }

    /**
     * 隐藏模式标签并停止其动画
     */
    private void resetAnimations() {
        // Hidden first so the label disappears even when neither animation is running.
        itemView.showModeView.setVisibility(View.INVISIBLE);
        if (itemView.showModeView.primaryAnimationView.isAnimating()) {
            itemView.showModeView.primaryAnimationView.cancelAnimation();
        }
        if (itemView.showModeView.secondaryAnimationView.isAnimating()) {
            itemView.showModeView.secondaryAnimationView.cancelAnimation();
        }
    }

    //loadhistory;
    private void loadHistory() {

        // Failures and async responses are ignored, so a failed history load just leaves the chat
        // empty.
        ModelRequestListener<HistoryMsgBean> msgBeanModelRequestListener = new ModelRequestListener<HistoryMsgBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, HistoryMsgBean details) {

            }


            @Override
            public void onResponse(HistoryMsgBean response) {
                // The response can arrive after destroy has nulled itemView and context, so it is
                // dropped then.
                if (destroyed) {
                    return;
                }
                if (response != null && response.messages != null && response.messages.size() > 0) {
                    // A fresh adapter on every load, so messages shown for an earlier stream are
                    // not kept.
                    SwipePlayManager.this.chatAdapter = new XiehouChatAdapter(context);
                    chatList = SwipePlayManager.this.itemView.chatRecyclerView;
                    chatList.setAdapter(chatAdapter);
                    chatAdapter.clear();
                    // Only the first five are replayed: eight messages give a view of indices 0 to
                    // 4, and showNextMessage removes from that view one at a time.
                    if (response.messages.size() > 5) {
                        pendingMessages = response.messages.subList(0, 5);
                    } else {

                        pendingMessages = response.messages;

                    }

                    // Starts the replay chain; each call schedules the next one a second later.
                    showNextMessage();
                }
            }

            @Override
            public void onAsyncResponse(HistoryMsgBean response) {

            }
        };

        ModelRequest<HistoryMsgBean> request = new ModelRequest<>(0, HttpConstant.Other.HISTORY_MESSAGE, msgBeanModelRequestListener);

        // Without feed data no request is sent and the listener is never called.
        if (feedCard != null && feedCard.feed != null) {
            request.addGetParameter("rid", feedCard.feed.relateid);
            HttpClient.executeAsync(request);
        }
    }


    /**
     * Bound to the looper of the constructing thread, so the guide start, message advance, poll
     * and posted player callbacks all run there.
     */
    private Handler handler = new Handler(Looper.myLooper());

    private long startTimeMillis;
    private long startElapsedTime;
    /**
     * Poll period in ms; starts at 2000 and is overwritten from the server's interval on each
     * successful response.
     */
    private long refreshIntervalMillis = 2000l;
    /**
     * Set by reset, cleared by resume; checked before restarting the player on a stream change and
     * before running the guide animation.
     */
    private boolean stopped;
    /**
     * Last applied mode; reset sets it to null so the next poll's comparison fails and the mode is
     * applied again.
     */
    private String showMode = "";
    private String showDesc = "";
    private Context context;
    /**
     * Set only by destroy and never cleared, so a destroyed manager ignores late responses and its
     * poll chain stops at the next run.
     */
    private boolean destroyed;

    private SeiBean seiBean;
    private SeiManager seiManager;

    /**
     * Reads st and bg from the SEI JSON: st equal to 1 shows the background image and the author
     * avatar and refreshes the whole adapter; any other value, including a missing st (read as 0),
     * hides both.
     */
    private void updateSeiView(SeiBean bean) {
        int st = bean.data.optInt("st", 0);
        String bg = bean.data.optString("bg", "");
        // bean.data is read before this check, so bean and its data must be non-null when
        // dispatched.
        if (itemView == null || itemView.backgroundView == null || itemView.avatarView == null) {
            return;
        }
        if (st == 1 && itemView.backgroundView != null) {
            itemView.backgroundView.setVisibility(View.VISIBLE);
            GlideImageLoader.Companion.getInstance().loadImage(bg, itemView.backgroundView, GlideImageLoader.ImageFitType.CenterCrop, R.drawable.xiehou_default_bg, R.drawable.xiehou_default_bg);

            itemView.avatarView.setVisibility(View.VISIBLE);
            // feedCard.author is used without a check here.
            itemView.avatarView.bindAvatar("", feedCard.author.avatar);

            mAdapter.notifyDataSetChanged();
        } else {
            itemView.backgroundView.setVisibility(View.INVISIBLE);

            itemView.avatarView.setVisibility(View.INVISIBLE);
        }
    }

    // 模拟一次上滑手势，让聊天列表滚动
    private void simulateSwipe() {
        if (chatList == null) {
            return;
        }
        // All three events share downTime; the down is at y 0 and the move and up at y -300, so
        // the list sees a 300 px upward drag.
        long downTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
        long upTime = SystemClock.uptimeMillis();
        MotionEvent upEvent = MotionEvent.obtain(downTime, upTime, MotionEvent.ACTION_UP, 0, -300, 0);
        MotionEvent moveEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0, -300, 0);
        // Dispatched as down, move, up even though the up event was obtained before the move; this
        // order is what makes it a drag.
        chatList.onTouchEvent(downEvent);
        chatList.onTouchEvent(moveEvent);
        chatList.onTouchEvent(upEvent);

        // Events from MotionEvent.obtain come from a pool and are returned to it here.
        downEvent.recycle();
        moveEvent.recycle();
        upEvent.recycle();
    }

    /**
     * Both success and failure reschedule refreshRunnable, so the loop runs until reset removes
     * the runnable or destroyed stops it.
     */
    private void requestCurrentInfo() {
        ModelRequestListener<BaseBean> baseBeanModelRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean details) {

                // Retries after the current interval; refreshRunnable itself checks destroyed
                // before the next request.
                handler.postDelayed(refreshRunnable, refreshIntervalMillis);
            }


            @Override
            public void onResponse(BaseBean response) {
                if (destroyed) {
                    return;
                }
                try {
                    // If response.data is not a JSON object the JSONException skips all updates,
                    // but the next poll is still scheduled below.
                    JSONObject data = new JSONObject(response.data);
                    String sn = data.optString("sn");
                    String usign = data.optString("usign");
                    int interval = data.optInt("interval");
                    // Seconds to milliseconds, e.g. 5 gives 5000; a missing interval reads as 0,
                    // so the next poll is posted with no delay.
                    refreshIntervalMillis = interval * 1000;
                    String showModeNew = data.optString("showMode");


                    // pendingDesc changes only when showExtend is present; otherwise the previous
                    // description is kept.
                    JSONObject show = data.optJSONObject("showExtend");
                    if (show != null) {
                        pendingDesc = show.optString("desc");
                    }
                    // Reapplied when either value changes, e.g. mode "PK" unchanged but desc going
                    // from "A" to "B" still calls applyShowMode.
                    if (!TextUtils.equals(showMode, showModeNew) || !TextUtils.equals(showDesc, pendingDesc)) {
                        if (show != null) {
                            pendingDesc = show.optString("desc");
                        }

                        applyShowMode(showModeNew, pendingDesc);
                    }
                    // A new sn or usign means a different stream: the card's fields are updated in
                    // place and the player rebuilt, unless reset has stopped this manager.
                    if (feedCard != null && feedCard.feed != null && (!TextUtils.equals(feedCard.feed.sn, sn) || !TextUtils.equals(feedCard.relay.getUsign(), usign))) {
                        feedCard.feed.sn = sn;
                        feedCard.relay.setUsign(usign);
                        if (!stopped) {
                            restartPlayer();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.postDelayed(refreshRunnable, refreshIntervalMillis);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }
        };

        // An absolute URL on the live host, unlike the history request, which uses a constant
        // path.
        ModelRequest<BaseBean> request = new ModelRequest<>(0, "https://" + HttpConstant.LIVE_HOST + "/j/live/currentInfo", baseBeanModelRequestListener);
        if (feedCard != null && feedCard.feed != null) {
            request.addGetParameter("liveId", feedCard.feed.relateid);
        }

        HttpClient.executeAsync(request);

    }

    /**
     * Full teardown then rebuild, so the old player's state and SEI data are discarded.
     */
    private void restartPlayer() {
        releasePlayer();
        setupPlayer();
    }

    /**
     * optString returns "" for a missing key, so the switch never sees null; an empty mode falls
     * to default.
     */
    private void applyShowMode(String showModeNew, String desc) {
        switch (showModeNew) {
            // 派对房 and PK set their icon and show the label; 语音秀场 only hides the label; any other
            // value hides it and also stops the avatar's speaking animation.
            case "派对房":
                itemView.showModeView.modeIcon.setImageResource(R.drawable.xiehou_mode_party);
                showDesc(desc);
                break;
            case "语音秀场":
                resetAnimations();
                break;
            case "PK":
                itemView.showModeView.modeIcon.setImageResource(R.drawable.xiehou_mode_pk);
                showDesc(desc);
                break;
            default:
                resetAnimations();
                itemView.avatarView.stopSpeaking();
                break;
        }

        // Stored so the next poll compares against what was actually applied.
        showMode = showModeNew;
        showDesc = desc;
    }

    /**
     * Shows the label with the given text and stops the avatar's speaking animation.
     */
    private void showDesc(String desc) {
        itemView.showModeView.setVisibility(View.VISIBLE);
        itemView.showModeView.modeText.setText(desc);
        new StringBuilder().append("xiehou---------setViewAndAnim:1 ").append(desc);
        itemView.avatarView.stopSpeaking();


    }


    /**
     * Reposted by showNextMessage until the pending list is empty.
     */
    public Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            showNextMessage();
        }
    };

    private void showNextMessage() {
        // Removing first keeps at most one advance pending, so a call from resume while a step is
        // queued does not double the rate.
        handler.removeCallbacks(advanceRunnable);
        if (pendingMessages != null && pendingMessages.size() > 0) {
            // Removes from pendingMessages itself, so after reset and resume the replay continues
            // from the next unshown message.
            HistoryMsgBean.MessagesBean bean = pendingMessages.remove(0);
            if (chatAdapter != null) {
                chatAdapter.addMessage(bean);
            }
            simulateSwipe();
            // With five messages the first shows at once and the rest one per second; the call
            // after the fifth finds the list empty and the chain ends.
            handler.postDelayed(advanceRunnable, 1000);
        }
    }

    /**
     * After one second the guide is marked shown whether or not it then plays; if reset has
     * stopped this manager the listener is told instead of animating.
     */
    private void scheduleStart() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XiehouUtils.setGuideShown(true);
                if (!stopped) {
                    animateSwipeRight();
                } else {
                    if (listener != null) {
                        listener.onSwipeFinished();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Second guide stage: moves to x -50 with -5 degrees rotation over 500 ms, returns over 500
     * ms, then starts the scale stage.
     */
    private void animateSwipeLeft() {
        if (itemView != null) {
            if (itemView != null && itemView.leftSwipeGuide != null) {
                itemView.leftSwipeGuide.setVisibility(View.VISIBLE);
            }
            // animate() returns the view's one animator, so cancelling here ends whatever stage
            // was still running before this one starts.
            itemView.animate()
                    .cancel();
            // x() sets an absolute position, so the card goes to -50 and back to 0 rather than by
            // an offset.
            itemView.animate()
                    .x(-50)
                    .rotation(-5)
                    .setDuration(500)
                    .setListener(new AnimationUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (itemView != null) {
                                itemView.animate()
                                        .x(0)
                                        .rotation(0)
                                        .setDuration(500)
                                        .setListener(new AnimationUtils.AnimationEndListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (itemView != null && itemView.leftSwipeGuide != null) {
                                                    itemView.leftSwipeGuide.setVisibility(View.INVISIBLE);
                                                }
                                                animateScale();
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Creates a player bound to the card's texture view, sets options and data source, registers
     * SEI, volume, size and info listeners, then prepares asynchronously; playback begins in
     * onPrepared.
     */
    private void setupPlayer() {

        player = new QHVCPlayer(context);
        itemView.textureView.setPlayer((QHVCPlayer) player);
        itemView.textureView.onPlay();
        player.setDisplay(itemView.textureView);
        player.setOnBufferingUpdateListener(new IQHVCPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int flag, int percent) {

            }
        });
        try {

            Map<String, Object> map = new HashMap<>();
            // Debug builds always use the debug schedule URL; release builds add one only when it
            // is non-empty, otherwise the option is left out.
            if (HttpConstant.DEBUG) {
                map.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.DEBUG_SCHEDULE_URL);
            } else {
                if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.SCHEDULE_URL)) {
                    map.put("com.qihoo.videocloud.QHVCPlayer.scheduleUrl", VideoRenderSurfaceViewPlugin.SCHEDULE_URL);
                }
            }
            map.put("com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSei", true); //开启解析Sei
            map.put("com.qihoo.videocloud.QHVCPlayer.schedule_encode_type", "h264");
            // If setDataSource throws, the method returns before any listener is set or
            // prepareAsync is called, but player still holds the new instance, so releasePlayer
            // will stop and release it.
            player.setDataSource(0, feedCard.feed.sn, feedCard.relay.channel, feedCard.relay.getUsign(), map);

        } catch (Exception e) {
            return;
        }
        // Cleared on every setup so SEI state from the previous stream is dropped, and the
        // dispatcher is replaced with one bound to this manager.
        if (seiManager == null) {
            seiManager = SeiManager.getInstance();
        }
        seiManager.clear();
        seiManager.setDispatchSei(new SeiManager.DispatchSei() {

            @Override
            public void dispatch(int i, @Nullable SeiBean bean) {
                // Only dispatch type 1 updates the card; other types are ignored.
                if (i == 1) {
                    seiBean = bean;
                    updateSeiView(seiBean);
                }
            }
        });

        player.setOnPreparedListener(new IQHVCPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (itemView != null && itemView.textureView != null) {
                    itemView.textureView.resumeSurface();
                }
                // Started only here, since prepareAsync returns before the player is ready.
                player.start();

            }
        });
        player.setOnTransferSeiDecodeListener(new IQHVCPlayerAdvanced.OnTransferSeiDecodeListener() {
            @Override
            public void onTransferSeiDecode(int i, String s, ByteBuffer byteBuffer, int i1, boolean b) {
                // Copies at most i1 bytes, limited by what remains, e.g. i1 100 with 60 remaining
                // copies 60; duplicate() leaves the original buffer's position unchanged.
                int len = Math.min(i1, byteBuffer.remaining());
                ByteBuffer copy = byteBuffer.duplicate();
                final byte[] bytes = new byte[len];
                copy.get(bytes);
                // Only the copied array is handed to the posted runnable, which runs later on the
                // handler thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seiManager != null) {
                            seiManager.onSeiData(bytes);
                        }
                    }
                });


            }
        });

        player.registerTransferSei("", 3);

        try {

            //音量检测：有声音时播放说话动画，否则停止
            player.setOnAudioVolumeListener(new IQHVCPlayerAdvanced.OnAudioVolumeListener() {
                @Override
                public void onAudioVolume(int i, int i1) {
                    // Any positive level starts the speaking animation, zero stops it.
                    if (i1 > 0) {
                        itemView.avatarView.startSpeaking();
                    } else {
                        itemView.avatarView.stopSpeaking();
                    }
                }
            }, 500);
        } catch (IllegalArgumentException e) {
        }
        /**
         * 设置视频尺寸相变监听
         */
        player.setOnVideoSizeChangedListener(new IQHVCPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int id, final int width, final int height) {
                // View work is posted to the handler; the ratio is float division, e.g. 1280 by
                // 720 gives about 1.78.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (itemView != null && itemView.textureView != null) {
                            itemView.textureView.setVideoRatio((float) width / height);
                            itemView.textureView.setDisplayMode(1);
                            itemView.textureView.setVisibility(View.VISIBLE);

                        }

                    }
                });

            }
        });

        player.setOnInfoListener(new IQHVCPlayer.OnInfoListener() {
            @Override
            public void onInfo(int flag, int what, int extra) {
                // Three numeric info codes are handled: 2010 calls render_proc only while the
                // player is not paused, 2014 pauses the surface, and 2012 schedules the cover
                // fade; all others are ignored.
                switch (what) {
                    case 2010:
                        if (itemView != null && itemView.textureView != null) {
                            if (player != null && !player.isPaused()) {
                                itemView.textureView.render_proc(1, 0);
                            }

                        }
                        break;

                    case 2014:
                        if (itemView != null && itemView.textureView != null) {
                            itemView.textureView.pauseSurface();

                        }
                        break;

                    case 2012:
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The fade runs 300 ms later, by which time destroy may have run.
                                if (destroyed) {
                                    return;
                                }

                                if (itemView != null && itemView.coverView != null) {
                                    itemView.coverView.animate().cancel();
                                    // The cover fades to alpha 0 over 300 ms unless the feed's
                                    // showMode is 派对房, in which case it stays; reset restores
                                    // alpha 1.
                                    if (feedCard != null && !TextUtils.equals(feedCard.feed.showMode, "派对房")) {
                                        itemView.coverView.animate().alpha(0).setDuration(300);
                                        new StringBuilder().append("coverView__").append(feedCard.feed.showMode);
                                    }
                                }


                            }
                        }, 300);
                        break;

                    default:
                        break;
                }
            }
        });
        player.setOnErrorListener(new IQHVCPlayer.OnErrorListener() {
            @Override
            public boolean onError(int flag, int what, int extra) {
                return false;
            }
        });

        // Only IllegalStateException is caught, and it is reported with a toast.
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            ToastUtils.show(context, "prepareAsync 异常");
        }
    }

    /**
     * Removing before posting keeps a single poll chain when both start4 and resume call this; the
     * first poll runs on the next looper turn.
     */
    private void startRefreshLoop() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    }

    /**
     * Each run sends one request; rescheduling happens in the response callbacks, so a chain has
     * one request in flight at a time.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            requestCurrentInfo();
        }
    };

    /**
     * Notified in full when SEI data shows the background.
     */
    private XiehouStackAdapter mAdapter;

    /**
     * First guide stage: moves to x 50 with 5 degrees rotation over 500 ms, returns over 500 ms,
     * then starts the left stage.
     */
    private void animateSwipeRight() {
        if (itemView != null) {
            if (itemView != null && itemView.rightSwipeGuide != null) {
                itemView.rightSwipeGuide.setVisibility(View.VISIBLE);
            }
            itemView.animate()
                    .cancel();
            itemView.animate()
                    .x(50)
                    .rotation(5)
                    .setDuration(500)
                    .setListener(new AnimationUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (itemView != null) {
                                itemView.animate()
                                        .x(0)
                                        .rotation(0)
                                        .setDuration(500)
                                        .setListener(new AnimationUtils.AnimationEndListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (itemView != null && itemView.rightSwipeGuide != null) {
                                                    itemView.rightSwipeGuide.setVisibility(View.INVISIBLE);
                                                }
                                                animateSwipeLeft();
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Last guide stage: scales to 0.9 and back over 500 ms each, then tells the listener the guide
     * has finished.
     */
    private void animateScale() {
        if (itemView != null) {
            if (itemView != null && itemView.scaleGuide != null) {
                itemView.scaleGuide.setVisibility(View.VISIBLE);
            }
            itemView.animate()
                    .cancel();
            itemView.animate()
                    .scaleX(0.9f)
                    .scaleY(0.9f)
                    .setDuration(500)
                    .setListener(new AnimationUtils.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (itemView != null) {
                                itemView.animate()
                                        .scaleX(1)
                                        .scaleY(1)
                                        .setDuration(500)
                                        .setListener(new AnimationUtils.AnimationEndListener() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (itemView != null && itemView.scaleGuide != null) {
                                                    itemView.scaleGuide.setVisibility(View.INVISIBLE);
                                                }
                                                if (listener != null) {
                                                    listener.onSwipeFinished();
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing when no player exists, so reset and resume can both call it in turn; rendering
     * is stopped and SEI data cleared before the player is stopped and released.
     */
    private void releasePlayer() {

        if (player != null) {
            if (itemView != null && itemView.textureView != null) {
                itemView.textureView.stopRender();
            }
            if (seiManager != null) {
                seiManager.clear();
            }
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * destroyed is set before reset so pending callbacks already see it, and references are
     * dropped only after reset has used itemView and listener.
     */
    public void destroy() {
        long elapsedNow = SystemClock.elapsedRealtime();
        String sn = feedCard != null && feedCard.feed != null ? feedCard.feed.relateid : "";
        String uid = feedCard != null && feedCard.author != null ? feedCard.author.uid : "";

        destroyed = true;
        reset();

        itemView = null;
        feedCard = null;
        pendingMessages = null;
        chatAdapter = null;
        chatList = null;
        listener = null;
        context = null;
    }

    public FeedCardBean getCard() {
        return feedCard;
    }

    /**
     * Call after setFeedCard and setListener2: a first-time guide starts after one second,
     * otherwise the listener is told at once; then the player, poll loop and history load start.
     */
    public void start4() {

        if (!XiehouUtils.isGuideShown()) {
            scheduleStart();
        } else {
            if (listener != null) {
                listener.onSwipeFinished();
            }
        }
        setupPlayer();
        startRefreshLoop();
        loadHistory();
        startTimeMillis = System.currentTimeMillis();
        startElapsedTime = SystemClock.elapsedRealtime();
    }

    /**
     * Counterpart of reset: clears stopped, rebuilds the player, continues the message replay
     * where it stopped and restarts polling; both label animations are played even if the label is
     * hidden.
     */
    public void resume() {
        if (seiManager != null) {
            seiManager.clear();
        }
        if (itemView != null) {
            itemView.showModeView.primaryAnimationView.playAnimation();
            itemView.showModeView.secondaryAnimationView.playAnimation();
        }
        stopped = false;
        releasePlayer();
        setupPlayer();
        showNextMessage();
        startRefreshLoop();
    }

    public List<HistoryMsgBean.MessagesBean> pendingMessages;
    public XiehouChatAdapter chatAdapter;
    public RecyclerView chatList;

    /**
     * Clears usign_ext before storing; the card is kept by reference, and later polls write sn and
     * usign into this same object.
     */
    public void setFeedCard(FeedCardBean feedCard) {
        if (feedCard.relay != null) {
            feedCard.relay.setUsign_ext("");
        }
        this.feedCard = feedCard;
    }

    /**
     * Description from the last poll's showExtend, kept when a response has none.
     */
    private String pendingDesc = "";

    public void setListener2(SwipePlayListener listener) {
        this.listener = listener;
    }

    /**
     * Stops playback, animation and both loops but keeps references, so resume can restart; the
     * listener is told, the cover made opaque and the card's position, rotation and scale
     * restored.
     */
    public void reset() {
        if (seiManager != null) {
            seiManager.clear();
        }
        // Null makes the next poll's comparison fail, so the current mode is applied again after
        // resume.
        showMode = null;
        if (itemView != null) {
            resetAnimations();
            itemView.avatarView.stopSpeaking();
        }
        stopped = true;
        releasePlayer();
        if (listener != null) {
            listener.onSwipeFinished();
        }

        if (itemView != null && itemView.coverView != null) {
            itemView.coverView.setAlpha(1);
        }
        if (itemView != null) {
            itemView.clearAnimation();
            // The view's animator keeps its listener across animate() calls; clearing it before
            // cancel keeps an unfinished guide stage from chaining into the next.
            itemView.animate().setListener(null);
            itemView.animate().cancel();
            itemView.setX(0);
            itemView.setRotation(0);
            itemView.setScaleX(1);
            itemView.setScaleY(1);
            if (itemView.scaleGuide != null) {
                itemView.scaleGuide.setVisibility(View.INVISIBLE);
            }
            if (itemView.leftSwipeGuide != null) {
                itemView.leftSwipeGuide.setVisibility(View.INVISIBLE);
            }
            if (itemView.rightSwipeGuide != null) {
                itemView.rightSwipeGuide.setVisibility(View.INVISIBLE);
            }
        }

        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(advanceRunnable);
        }
    }

    /**
     * The sign picks the side: negative shows the left hint, positive the right, zero hides both.
     * Size is the magnitude times 3 capped at 1, so -0.2 gives 0.6 alpha and scale on the left,
     * and anything at or beyond one third is fully shown.
     */
    public void updateSwipeProgress(float progress) {
        if (itemView == null) {
            return;
        }
        if (progress < 0) {
            float angle1 = Math.abs(progress);
            angle1 = angle1 * 3;
            if (angle1 > 1) {
                angle1 = 1;
            }
            itemView.leftSwipeHint.setAlpha(angle1);
            itemView.leftSwipeHint.setScaleX(angle1);
            itemView.leftSwipeHint.setScaleY(angle1);
            itemView.rightSwipeHint.setAlpha(0);
            itemView.rightSwipeHint.setScaleX(0);
            itemView.rightSwipeHint.setScaleY(0);
        } else if (progress > 0) {
            float angle1 = Math.abs(progress);
            angle1 = angle1 * 3;
            if (angle1 > 1) {
                angle1 = 1;
            }
            itemView.leftSwipeHint.setAlpha(0);
            itemView.leftSwipeHint.setScaleX(0);
            itemView.leftSwipeHint.setScaleY(0);
            itemView.rightSwipeHint.setAlpha(angle1);
            itemView.rightSwipeHint.setScaleX(angle1);
            itemView.rightSwipeHint.setScaleY(angle1);
        } else {
            itemView.leftSwipeHint.setAlpha(0);
            itemView.leftSwipeHint.setScaleX(0);
            itemView.leftSwipeHint.setScaleY(0);
            itemView.rightSwipeHint.setAlpha(0);
            itemView.rightSwipeHint.setScaleX(0);
            itemView.rightSwipeHint.setScaleY(0);
        }
    }

    /**
     * One callback for the end of guide handling, whether the guide played, was skipped, or reset
     * ran.
     */
    public interface SwipePlayListener {
        void onSwipeFinished();
    }
}
