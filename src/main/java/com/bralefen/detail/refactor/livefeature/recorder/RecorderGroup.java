package com.bralefen.detail.refactor.livefeature.recorder;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.video_render.widget.LiveWidget;

import java.lang.ref.WeakReference;

/**
 * Records a clip of the live room. startRecord takes a snapshot of the room through the listener
 * and starts the clock; pause keeps the time recorded so far, stop ends the clip and reports it
 * finished when something was recorded. Back while recording stops the recording instead of
 * leaving the room. Nothing starts while the group is disabled or destroyed.
 */
public class RecorderGroup {

    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private View rootView;
    private RecorderGroupListener listener;
    private AuchorBean author;
    private String relateId;

    private boolean enabled = true;
    private boolean destroyed;
    private boolean recordVisible = true;
    private boolean landscape;
    private boolean videoLand;

    private boolean recording;
    /**
     * Start of the running stretch of the recording, 0 while paused or stopped.
     */
    private long stretchStart;
    private long recordedMs;

    public void init(Activity activity, View rootView) {
        this.activityRef = new WeakReference<>(activity);
        this.rootView = rootView;
    }

    public void setListener(RecorderGroupListener listener) {
        this.listener = listener;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    public void setLandscape(boolean landscape, boolean videoLand) {
        this.landscape = landscape;
        this.videoLand = videoLand;
    }

    /**
     * Shows or hides the recorder's entry; a change is reported through onShowChanged.
     */
    public void setRecordVisible(boolean visible) {
        if (recordVisible == visible) {
            return;
        }
        recordVisible = visible;
        if (listener != null) {
            listener.onShowChanged(visible);
        }
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts a new clip. A running recording is left as it is.
     */
    public void startRecord() {
        if (recording || !enabled || destroyed) {
            return;
        }
        recording = true;
        recordedMs = 0;
        if (listener != null) {
            listener.snapshot();
        }
        stretchStart = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onRecordStateChanged(true);
        }
    }

    /**
     * Keeps the time recorded so far; the clock stays stopped until the recording ends.
     */
    public void pause() {
        if (recording && stretchStart != 0) {
            recordedMs += SystemClock.elapsedRealtime() - stretchStart;
            stretchStart = 0;
        }
    }

    /**
     * Runs the clock again after pause.
     */
    public void resume() {
        if (recording && stretchStart == 0) {
            stretchStart = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Whether the recorder's entry is shown.
     */
    public boolean isShowing() {
        return recordVisible;
    }

    /**
     * A blocked room records nothing: a running recording stops and none starts until unblocked.
     */
    public void setBlocked(boolean blocked) {
        if (blocked) {
            stop();
        }
        setEnable(!blocked);
    }

    /**
     * Ends the recording and forgets the time recorded; with hide the entry is hidden too.
     */
    public void reset(boolean hide) {
        stop();
        clear();
        if (hide) {
            setRecordVisible(false);
        }
    }

    /**
     * Forgets the time recorded; a running recording goes on from zero.
     */
    public void clear() {
        recordedMs = 0;
        if (recording && stretchStart != 0) {
            stretchStart = SystemClock.elapsedRealtime();
        }
    }

    public boolean hasRecorded() {
        return recordedMs > 0;
    }

    /**
     * Ends the recording. The listener hears that recording stopped and, when something was
     * recorded, that the clip is finished.
     */
    public void stop() {
        if (!recording) {
            return;
        }
        pause();
        recording = false;
        if (listener != null) {
            listener.onRecordStateChanged(false);
            if (hasRecorded()) {
                listener.onFinish();
            }
        }
    }

    /**
     * Back while recording stops the recording and is consumed (true); otherwise it is left to the
     * room.
     */
    public boolean handleBackPressed(KeyEvent event) {
        if (!recording) {
            return false;
        }
        stop();
        return true;
    }

    /**
     * Stops a running recording and hides the recorder.
     */
    public void dismiss() {
        stop();
        setRecordVisible(false);
    }

    public void release() {
        liveWidget = null;
        listener = null;
        rootView = null;
        activityRef.clear();
    }

    public void destroy() {
        stop();
        destroyed = true;
        release();
    }

    private LiveWidget liveWidget;

    /**
     * The room's video on the render engine, the picture that a clip records; release drops it.
     */
    public void setLiveWidget(LiveWidget widget) {
        this.liveWidget = widget;
    }

    // ---- The legacy room (LiveBase) calls these. ----

    private com.prinono.zego.NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

    /** A cleared screen hides the record button. */
    public void setClearScreen(boolean clear) {
        setRecordVisible(!clear);
    }

    public void setInvisibleCallBack(com.prinono.zego.NobleInvisibleHelper.InvisibleCallBack callBack) {
        invisibleCallBack = callBack;
    }
}
