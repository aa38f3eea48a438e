/*
 * Shows a looping stream of topic strings as danmaku over a DanmakuView. The constructor reads
 * sizes and the colour from resources, and reads the topics from a JSON array stored in
 * preferences. bindView builds the danmaku context, an empty parser and click forwarding to the
 * BarDanmakuListener. start then runs a Timer that, every 600 ms, builds a danmaku for the next
 * topic and posts it to the view's thread. The hidden flag makes pause and resume leave the view
 * alone while it is hidden.
 */
package com.bralefen.bar.widget.danmaku;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.bar.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.LivingLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONArray;
import org.json.JSONException;

public class BarDanmuTopicHelper {

    private static final String DANMU_TAG = "bar-danmu";

    /**
     * Filled once by loadTopics and read on the timer thread, so it uses a copy-on-write list.
     */
    private CopyOnWriteArrayList<String> topics;

    /**
     * Index of the next topic to post. It is read and advanced on the timer thread.
     */
    private AtomicInteger topicIndex;

    private TimerTask timerTask;

    private static final int INTERVAL_MS = 600;

    private Timer timer;

    private DanmakuView danmakuView;

    private DanmakuContext danmakuContext;
    private BaseDanmakuParser parser;

    private boolean paused;
    /**
     * Set by hideDanmaku and cleared by showDanmaku. While it is true, pause only stops the timer
     * and resume does nothing.
     */
    private boolean hidden;

    private BarDanmakuListener listener;

    /**
     * Used only as the scroll speed factor, not to scale text.
     */
    private static final float TEXT_SCALE = 1.5f;
    private int textSize;
    private int padding;
    /**
     * Passed to BorderTextCacheStuffer as the vertical inset of its rounded background, not as a
     * gap between lines.
     */
    private int lineGap;
    private int bottomMargin;
    private int textColor;

    public BarDanmuTopicHelper() {

        textSize = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.bar_topic_danmu_textsize);
        padding = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.bar_topic_danmu_padding);
        lineGap = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.bar_topic_danmu_linegap);
        bottomMargin = AppEnvLite.getContext().getResources().getDimensionPixelSize(R.dimen.bar_topic_danmu_bottom);
        textColor = AppEnvLite.getContext().getResources().getColor(R.color.color_T4);

        topics = new CopyOnWriteArrayList<>();
        topicIndex = new AtomicInteger();
        paused = false;
        hidden = false;

        // Topics are loaded once, here, so this instance does not see later changes to the
        // preference.
        loadTopics();
    }

    public void bindView(DanmakuView danmakuView) {
        this.danmakuView = danmakuView;

        danmakuContext = DanmakuContext.create();
        // Keys are danmaku type codes, and type 1 is the one createDanmaku builds. Type 1 is
        // capped at 3 lines, and overlap prevention is turned on for types 1 and 4.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 3);
        HashMap<Integer, Boolean> overlappingEnablePari = new HashMap<Integer, Boolean>();
        overlappingEnablePari.put(1, true);
        overlappingEnablePari.put(4, true);
        // Each danmaku is drawn by BorderTextCacheStuffer on a white rounded background; the
        // proxy's callbacks do nothing.
        danmakuContext.setDuplicateMergingEnabled(true)
                .setScrollSpeedFactor(TEXT_SCALE)
                .setCacheStuffer(new BorderTextCacheStuffer(lineGap, Color.WHITE),cacheProxy)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePari)
                .setR2LDanmakuVisibility(true)
                .setDanmakuMargin(bottomMargin);

        // Without a view only the context is built; start then still creates danmaku but posts
        // none.
        if (this.danmakuView != null) {
            // The parser is empty, so the view starts with no danmaku and all content comes from
            // the timer.
            parser = createParser(null);
            this.danmakuView.showFPS(false);
            this.danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
                @Override
                public void drawingFinished() {

                }

                @Override
                public void prepared() {
                    // Playback starts as soon as preparation finishes, separately from start().
                    BarDanmuTopicHelper.this.danmakuView.start();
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
            this.danmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
                @Override
                public boolean onDanmakuClick(IDanmakus danmakus) {
                    // A tap on danmaku reports the text of the last one in the hit set and
                    // consumes the event. A hit with no text falls through.
                    if (danmakus != null) {
                        BaseDanmaku item = danmakus.last();
                        if (item != null && !TextUtils.isEmpty(item.text) ) {
                            if (null != listener) {
                                listener.onTextClick(item.text);
                            }
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public boolean onViewClick(IDanmakuView view) {
                    // A tap elsewhere on the view is consumed only when a listener is set.
                    if (null!= listener) {
                        listener.onClick();
                        return  true;
                    }
                    return false;
                }
            });
        }
    }

    private BaseCacheStuffer.Proxy cacheProxy = new BaseCacheStuffer.Proxy() {
        @Override
        public void releaseResource(BaseDanmaku danmaku) {

        }

        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {

        }
    };

    private BaseDanmaku createDanmaku(String content) {
        // Returns null if the factory cannot build type 1. The danmaku's time is set later, on the
        // view's thread.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (danmaku == null) {
            return null;
        }
        danmaku.textColor = textColor;
        danmaku.textShadowColor = 0;
        danmaku.text = content;
        // A non-zero borderColor makes BorderTextCacheStuffer shift the text 4 px right and down.
        danmaku.borderColor = Color.WHITE;
        danmaku.isLive = true;
        danmaku.padding = padding;
        danmaku.textSize = textSize;
        return danmaku;
    }

    /**
     * Runs only while the list is empty, and reads each array element with optString. Malformed
     * JSON throws before anything is added, so the list stays empty and the error is printed.
     */
    private void loadTopics() {
        if (topics.size() == 0) {
            String defaultVal = "";
            String topicSetting = PreferenceManagerLite.getString("bar_danmu_topic", defaultVal);
            if (!TextUtils.isEmpty(topicSetting)) {
                try {
                    JSONArray array = new JSONArray(topicSetting);
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        topics.add(array.optString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Cycles through the topics, posting one danmaku per interval
    private void startTimer() {
        // A restart replaces any previous timer. With no topics, nothing is scheduled.
        stopTimer();

        if (topics.size() == 0) {
            return;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                int count = topics.size();
                int afterAddIndex = topicIndex.get();
                int beforeAddIndex = afterAddIndex;
                topicIndex.incrementAndGet();
                // An index at or past the size, including after the list shrinks, falls back to
                // topic 0 and resets the counter.
                if (beforeAddIndex >= count) {
                    topicIndex.set(0);
                    beforeAddIndex = 0;
                }

                final String content = topics.get(beforeAddIndex);
                // Empty topics post nothing but still use up their interval.
                if (!TextUtils.isEmpty(content)) {
                    final BaseDanmaku danmaku = createDanmaku(content);
                    if (danmaku != null && danmakuView != null) {
                        // The timer thread only builds the danmaku. Setting its time from the
                        // view's current playback time and adding it happen on the view's thread
                        // through post.
                        danmakuView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (danmaku != null) {
                                    danmaku.setTime(danmakuView.getCurrentTime());
                                    danmakuView.addDanmaku(danmaku);
                                }
                            }
                        });
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, INTERVAL_MS);
    }

    /**
     * Both the timer and its task are cancelled and nulled. A cancelled Timer cannot take new
     * tasks, so startTimer always makes a fresh one.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void start() {
        startTimer();
    }

    /**
     * The timer stops even while hidden. When the view is visible, it is also paused, cleared of
     * every danmaku and hidden.
     */
    public void pause() {
        stopTimer();
        if (!hidden) {
            danmakuView.pause();
            danmakuView.clearDanmakusOnScreen();
            danmakuView.removeAllDanmakus(true);
            danmakuView.hide();
            paused = true;
        }
    }

    /**
     * Only makes the view visible again. The timer is not restarted, so start has to be called
     * before topics are posted again.
     */
    public void resume() {
        LivingLog.e("topic-danmu", "onResume");
        if (!hidden) {
            LivingLog.e("topic-danmu", "onResume resume");
            danmakuView.setVisibility(View.VISIBLE);
            danmakuView.show();
            paused = false;
        }
    }

    /**
     * Only resumes the view's playback; it neither shows the view nor touches the timer.
     */
    public void prepareDanmaku() {
        if (danmakuView != null) {
            danmakuView.resume();
        }
    }

    /**
     * Unlike pause, this keeps existing danmaku and the timer, so topics are still posted to the
     * hidden view.
     */
    public void hideDanmaku() {
        if (danmakuView != null) {
            danmakuView.pause();
            danmakuView.hide();
            hidden = true;
        }
    }

    /**
     * Visibility is set on every call, but show runs and the flag is reset only after hideDanmaku.
     */
    public void showDanmaku() {
        if (danmakuView != null) {
            danmakuView.setVisibility(View.VISIBLE);
            if (hidden) {
                danmakuView.show();
                hidden = false;
            }
        }
    }

    /**
     * bindView passes no stream, which yields an empty parser. A given stream goes through the
     * library's TAG_BILI loader and TopicDanmukuParser, and a load error is printed while parsing
     * carries on.
     */
    private BaseDanmakuParser createParser(InputStream stream) {
        if (stream == null) {
            return new BaseDanmakuParser() {

                protected Danmakus emptyDanmakus() {
                    return new Danmakus();
                }

                @Override
                protected IDanmakus parse() {
                    return emptyDanmakus();
                }

            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new TopicDanmukuParser();
        parser.load(loader.getDataSource());
        return parser;

    }

    public void setListener(BarDanmakuListener listener) {
        this.listener = listener;
    }

    public interface BarDanmakuListener {
        void onClick();

        void onTextClick(CharSequence text);
    }
}
