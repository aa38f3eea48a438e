/*
 * Feeds a looping list of topic titles into a DanmakuView as right-to-left scrolling danmaku and
 * reports taps on them to a listener. bindView builds the danmaku context and prepares the view,
 * so it must run before the methods that touch the view or build danmaku. loadTopics fills the
 * shared topic list from the network and then calls start. start runs a timer that builds one
 * danmaku every 600 ms on the timer thread and posts it to the view. pause, resume and destroy
 * stop or restart that timer, and the stopped flag set by destroy makes later start calls do
 * nothing.
 */
package com.bralefen.main.nearby.partyroom;

import android.text.TextUtils;
import android.view.View;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.R;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.ProomTopicBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.ProomTopicsResult;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.nearby.partyroom.danmaku.BorderTextCacheStuffer;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.Utils;

import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class PartyRoomDanmuTopicHelper {
    /**
     * onTopicClick receives the text of the tapped danmaku; onBlankClick receives taps that reach
     * the view's onViewClick instead.
     */
    public interface PartyRoomDanmakuListener{
        void onTopicClick(CharSequence topic);
        void onBlankClick();
    }
    /**
     * Read from resources once per instance, at construction. createDanmaku copies text size,
     * padding and color onto each danmaku, the border width goes to BorderTextCacheStuffer, and
     * the line spacing becomes the danmaku margin.
     */
    private int textSizePx = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.xq);
    private int paddingPx = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.xp);
    private int borderWidthPx = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.xo);
    private int lineSpacingPx = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.xj);
    private int textColor = AppEnvLite.getContext().getResources().getColor(R.color.fl);

    private DanmakuView danmakuView;
    private DanmakuContext danmakuContext;
    private PartyRoomDanmakuListener listener;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Filled by loadTopics and read by index on the timer thread; the copy-on-write list allows
     * those reads without extra locking. Entries are only ever appended.
     */
    private CopyOnWriteArrayList<String> topics = new CopyOnWriteArrayList<>();
    /**
     * Position of the next topic. stopScheduler does not reset it, so a restarted timer carries on
     * from where it stopped.
     */
    private AtomicInteger topicIndex = new AtomicInteger(0);

    /**
     * paused is set only by pause, and resume acts only while it is set. stopped is set only by
     * destroy and turns start into a no-op.
     */
    private boolean paused = false;
    private boolean stopped = false;

    /**
     * Cancels any running timer first, so at most one task posts danmaku. With no topics yet,
     * nothing is scheduled; loadTopics calls start once titles arrive.
     */
    private void startScheduler() {
        stopScheduler();
        if(topics.size() == 0) {
            return;
        }
        timer = ShadowTimer.newTimer("\u200bcom.bralefen.main.nearby.partyroom.PartyRoomDanmuTopicHelper");
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Example with three topics: ticks read indexes 0, 1 and 2 and show those topics.
                // On the fourth tick the index is 3, which is not below the size, so the counter
                // is set to 0 and topic 0 is shown.
                int size = topics.size();
                int index = topicIndex.get();
                topicIndex.incrementAndGet();
                // wrap around to the first topic
                if (index >= size) {
                    topicIndex.set(0);
                    index = 0;
                }
                String topic = topics.get(index);
                if(TextUtils.isEmpty(topic)) {
                    return;
                }
                final BaseDanmaku danmaku = createDanmaku(topic);
                if(danmaku == null) {
                    return;
                }
                // The danmaku is built on the timer thread, but adding it is posted to the UI
                // thread. It is stamped there with the view's current time, so it is timed at the
                // present playback position.
                if (danmakuView != null) {
                    danmakuView.post(() -> {
                       danmaku.setTime(danmakuView.getCurrentTime());
                       danmakuView.addDanmaku(danmaku);
                    });
                }
            }
        };
        // Runs once at once, then every 600 ms, and posts at most one topic per run.
        timer.schedule(timerTask, 0, 600);
    }
    /**
     * Picks a loaded topic uniformly at random and returns "" while none have loaded. A new Random
     * is created on each call.
     */
    public String randomTopic() {
        int size = topics.size();
        if(size == 0) {
            return "";
        }
        int index = new Random().nextInt(size);
        return topics.get(index);
    }
    /**
     * Nulls both fields so the next startScheduler builds a fresh Timer, because a cancelled
     * java.util.Timer cannot accept new tasks.
     */
    private void stopScheduler() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
    /**
     * prepare needs a parser. This one yields an empty Danmakus, so nothing is preloaded and every
     * danmaku comes from the timer.
     */
    private BaseDanmakuParser createParser() {
        return new BaseDanmakuParser() {
            @Override
            protected Danmakus parse() {
                return new Danmakus();
            }
        };
    }
    /**
     * This method and hideDanmaku need bindView to have run first, because danmakuView is used
     * without a null check.
     */
    public void showDanmaku() {
        danmakuView.show();
    }
    /**
     * Does nothing after destroy. Otherwise startScheduler replaces any timer that is already
     * running.
     */
    public void start() {
        if(stopped) {
            return;
        }
        startScheduler();
    }
    /**
     * Besides stopping the timer, it removes on-screen and queued danmaku and hides the view, so
     * resume starts from a blank view.
     */
    public void pause() {
        paused = true;
        stopScheduler();
        danmakuView.pause();
        danmakuView.clearDanmakusOnScreen();
        danmakuView.removeAllDanmakus(true);
        danmakuView.hide();
    }
    /**
     * Each successful response appends titles without clearing the list, so titles from earlier
     * calls stay in it.
     */
    public void loadTopics() {
        ProomNetUtils.fetchTopics(0, 100, new ModelRequestListener<ProomTopicsResult>() {
            @Override
            public void onAsyncResponse(ProomTopicsResult proomTopicsResult) {

            }

            @Override
            public void onResponse(ProomTopicsResult proomTopicsResult) {
                // A null result or a non-zero errno goes to onFailure, whose body is empty. The
                // topics stay as they were and the timer is not started.
                if(proomTopicsResult == null || proomTopicsResult.errno != 0) {
                    onFailure(null, -1, "", null);
                    return;
                }
                // An empty list also leaves the timer alone. Below, null beans and empty titles
                // are skipped.
                if(Utils.isEmpty(proomTopicsResult.getList())) {
                    return;
                }
                for(ProomTopicBean bean : proomTopicsResult.getList()) {
                    if(bean != null && !TextUtils.isEmpty(bean.getTitle())) {
                        topics.add(bean.getTitle());
                    }
                }
                // If destroy has already run, start returns at once, so a response that arrives
                // late cannot restart the timer.
                start();
            }

            @Override
            public void onFailure(HttpError error, int i, String s, ProomTopicsResult proomTopicsResult) {

            }
        });
    }
    /**
     * Restarts the timer, which keeps its topic position, and makes the view visible and shown
     * again after pause hid it.
     */
    public void resume() {
        if(!paused) {
            return;
        }
        paused = false;
        startScheduler();
        danmakuView.setVisibility(View.VISIBLE);
        danmakuView.show();
    }

    public void hideDanmaku() {
        danmakuView.hide();
    }

    /**
     * Must run before createDanmaku, which reads danmakuContext, and before the view methods. The
     * context is created even when the view passed in is null.
     */
    public void bindView(DanmakuView danmakuView) {
        this.danmakuView = danmakuView;
        // 设置最大显示行数
        danmakuContext = DanmakuContext.create();
        // Keys are danmaku types; type 1 is the right-to-left scroll type that createDanmaku
        // builds.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, 2); // 滚动弹幕最大显示2行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        // Overlap settings are applied to types 1 and 4.
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(4, true);
        int borderColor = AppEnvLite.getContext().getResources().getColor(R.color.ok);
        // Merging is turned on for identical danmaku texts, which can repeat because the topic
        // list loops.
        danmakuContext.setDuplicateMergingEnabled(true);
        // The custom stuffer draws the filled rounded background behind each text.
        danmakuContext.setScrollSpeedFactor(1.5f)
                .setCacheStuffer(new BorderTextCacheStuffer(borderWidthPx, borderColor), cacheStufferProxy) // 设置缓存渲染
                .setMaximumLines(maxLinesPair) // 设置最大显示行数
                .preventOverlapping(overlappingEnablePair) // 设置是否禁止重叠
                .setR2LDanmakuVisibility(true)
                .setDanmakuMargin(lineSpacingPx);
        if (this.danmakuView != null) {
            BaseDanmakuParser parser = createParser();
            this.danmakuView.showFPS(false);
            // prepare finishes asynchronously and calls prepared, which starts the view; the other
            // callbacks are left empty.
            this.danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    PartyRoomDanmuTopicHelper.this.danmakuView.start();
                }
                @Override
                public void drawingFinished() {
                }
                @Override
                public void danmakuShown(BaseDanmaku danmaku) {
                }
                @Override
                public void updateTimer(DanmakuTimer timer) {
                }
            });
            this.danmakuView.prepare(parser, danmakuContext);
            this.danmakuView.enableDanmakuDrawingCache(true);
            danmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    if(danmakus == null) {
                        return false;
                    }
                    // When a tap hits several danmaku, the last one in the hit set is reported.
                    // Returning true marks the tap as handled; false lets it pass on.
                    BaseDanmaku danmaku = danmakus.last();
                    if(danmaku == null || TextUtils.isEmpty(danmaku.text)) {
                        return false;
                    }
                    if(listener != null) {
                        listener.onTopicClick(danmaku.text);
                    }
                    return true;
                }

                @Override
                public boolean onViewClick(IDanmakuView danmakuView) {
                    // With no listener set, the tap is not consumed.
                    if(listener == null) {
                        return false;
                    }
                    listener.onBlankClick();
                    return true;
                }
            });
        }
    }

    /**
     * Passed to setCacheStuffer in bindView; both hooks are empty. Instance fields are initialised
     * at construction, so this one is ready before bindView reads it.
     */
    private BaseCacheStuffer.Proxy cacheStufferProxy = new BaseCacheStuffer.Proxy() {
        @Override
        public void releaseResource(BaseDanmaku danmaku) {

        }

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

        }
    };
    private BaseDanmaku createDanmaku(String topic) {
        // Requires danmakuContext, which bindView creates; the method returns null if the factory
        // yields no danmaku.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1); // 创建从右至左滚动的弹幕
        if (danmaku == null) {
            return null;
        }
        danmaku.textColor = textColor; // 设置弹幕颜色
        danmaku.textShadowColor = 0;
        danmaku.text = topic; // 设置弹幕文本
        // Non-zero, so BorderTextCacheStuffer offsets the text.
        danmaku.borderColor = -1;
        danmaku.isLive = true;
        danmaku.padding = paddingPx; // 设置内边距
        danmaku.textSize = textSizePx;
        return danmaku;
    }

    /**
     * Sets stopped before cancelling, so a topic response that arrives later cannot restart the
     * timer through start. The view is released only if one was bound.
     */
    public void destroy() {
        stopped = true;
        stopScheduler();
        if (danmakuView != null) {
            danmakuView.release();
        }
    }

    /**
     * The listener may stay null; both click handlers check it.
     */
    public void setListener(PartyRoomDanmakuListener listener) {
        this.listener = listener;
    }
}
