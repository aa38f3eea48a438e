package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Stand-in for the danmaku library's view (the renderer is not rebuilt): it keeps the danmakus it
 * is given and draws none; prepare tells the callback it is prepared, and a tap is a tap on empty
 * space.
 */
public class DanmakuView extends View implements IDanmakuView {
    private DrawHandler.Callback callback;
    private OnDanmakuClickListener clickListener;
    private Danmakus danmakus = new Danmakus();
    private boolean started;
    private long startTime;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onViewClick(this);
            }
        });
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        this.clickListener = listener;
    }

    public void showFPS(boolean show) {
    }

    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        danmakus = (Danmakus) parser.getDanmakus();
        post(() -> {
            if (callback != null) {
                callback.prepared();
            }
        });
    }

    public void start() {
        started = true;
        startTime = SystemClock.uptimeMillis();
    }

    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startTime : 0;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmakus.addItem(danmaku);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void pause() {
        started = false;
    }

    public void resume() {
        if (!started) {
            start();
        }
    }

    public void clearDanmakusOnScreen() {
    }

    public void removeAllDanmakus(boolean clearOnScreen) {
        danmakus = new Danmakus();
    }

    public void release() {
        started = false;
        danmakus = new Danmakus();
    }
}
