/*
 * Pushes camera frames, which a render thread draws into an OES texture, onto a custom video track
 * of the RTC engine, and can swap them for a timed stream of black frames. getSurfaceTexture and
 * generateFboTexture start the render thread lazily and poll for its SurfaceTexture. The thread's
 * onTextureAvailable callback wraps each texture in a VideoFrame and pushes it on the track.
 * startBlackStream makes a single-thread scheduler call renderBlackFrame at a fixed rate. Real
 * frames that arrive meanwhile are dropped until stopBlackStreamOnNextRealFrame arms an exit,
 * which ends at the next real frame or after a 500 ms timeout; a generation counter voids stale
 * timeouts.
 */
package com.bralefen.rtc.agora;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;

import com.engine.logfile.LogManagerLite;
import com.bralefen.rtc.IRtcVideoSourceEvent;

import io.agora.base.TextureBufferHelper;
import io.agora.base.VideoFrame;
import io.agora.rtc2.Constants;
import io.agora.rtc2.RtcEngineEx;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 将相机纹理通过自定义视频轨道推送给声网，并支持推送黑帧流
 */

public class AgoraCameraVideoSource implements IRtcVideoSourceEvent {

    protected RtcEngineEx engine;
    private AgoraCameraRenderThread renderThread; // 渲染线程，用来渲染相机数据到GLTexture
    private SurfaceTexture surfaceTexture; //GLTexture对应的SurfaceTexture
    private int renderWidth; // 相机渲染输出的宽度
    private int renderHeight; // 相机渲染输出的高度
    /**
     * Last positive size recorded while no black stream ran, kept so ensureStableFrameSize can
     * fall back to the camera's real size.
     */
    private int stableWidth; // 真流稳定宽
    private int stableHeight; // 真流稳定高
    private TextureBufferHelper textureBufferHelper; //TextureBuffer的辅助渲染类
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> blackStreamTask;
    private ScheduledFuture<?> realFrameTimeoutTask;
    /**
     * -1 means no track; attach, detach, startBlackStream and isPushUnavailable all treat any
     * value <= 0 as having no usable track.
     */
    private int videoTrack = -1;
    /**
     * Only this timestamp moves when a 10 s window ends; totalSendFrames keeps counting across
     * windows.
     */
    private long frameCountResetTime = System.currentTimeMillis(); // 每10s重置一次
    private int totalSendFrames = 0;
    /**
     * Gates pushes in the frame callback and ends the surface wait loop in generateFboTexture
     * early when cleared.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Set by detach and stopPushBeforeLeave, and cleared only by attach or getSurfaceTexture;
     * while set, startBlackStream returns at once and no frame is pushed.
     */
    private final AtomicBoolean stopping = new AtomicBoolean(false);
    private final AtomicBoolean blackStreamRunning = new AtomicBoolean(false);
    /**
     * When true, the next real frame seen during a black stream ends the stream and is pushed
     * instead of dropped.
     */
    private final AtomicBoolean stopOnNextRealFrame = new AtomicBoolean(false);
    /**
     * Bumped on every start, stop or exit request; a timeout task acts only if the value it
     * captured is still current.
     */
    private final AtomicInteger blackStreamGeneration = new AtomicInteger(0);
    private long lastBlackFrameLogTime = 0L;
    private long lastDropLogTime = 0L;
    private int blackFrameCount = 0;
    /**
     * Size stamped on pushed black frames, clamped to at least 2 by startBlackStream.
     */
    private int pushWidth = 64;
    private int pushHeight = 64;

    /**
     * The track is created at once; attach creates another only if detach has since destroyed it.
     */
    public AgoraCameraVideoSource(RtcEngineEx engine) {
        this.engine = engine;
        // 创建视频轨道
        videoTrack = engine.createCustomVideoTrack();
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "AgoraCameraVideoSource() " + engine + ",mVideoTrack = " + videoTrack + "," + Thread.currentThread());
    }

    @Override
    public void attach() {
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "attach() " + engine + " " + Thread.currentThread());
        // Clearing stopping and setting running lets frame pushes resume after a detach or
        // stopPushBeforeLeave.
        stopping.set(false);
        running.set(true);
        if (engine != null && videoTrack <= 0) {
            videoTrack = engine.createCustomVideoTrack();
        }
    }

    @Override
    public void detach() {
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "detach() " + engine + " " + Thread.currentThread());
        // Set first so that callbacks and startBlackStream calls made during teardown are refused.
        // Then the black stream is stopped, shutdownNow interrupts pending scheduler tasks, and
        // the track is destroyed before the render thread and texture are released.
        stopping.set(true);
        stopBlackStream("detach");
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        running.set(false);
        if (engine != null && videoTrack > 0) {
            engine.destroyCustomVideoTrack(videoTrack);
            videoTrack = -1;
        }
        releaseRenderResources();
    }

    private void releaseRenderResources() {
        if (renderThread != null) {
            renderThread.release();
            renderThread = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture(int renderWidth, int renderHeight) {
        // Called before renderWidth changes; setStableSize ignores sizes while a black stream
        // runs, so the stable size stays the last real camera size.
        setStableSize(renderWidth, renderHeight);
        this.renderWidth = renderWidth;
        this.renderHeight = renderHeight;
        // Asking for a surface re-enables pushing, so a source stopped by stopPushBeforeLeave can
        // restart this way.
        stopping.set(false);
        running.set(true);
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "getSurfaceTexture() " + renderWidth + " " + renderHeight + " " + engine + " " + Thread.currentThread());
        // An existing thread is resized here; a new one is built in generateFboTexture with the
        // size just stored.
        if (renderThread != null) {
            renderThread.resize(renderWidth, renderHeight);
        }
        return generateFboTexture();
    }

    @Override
    public void setVideoTransMode(int mode) {
        // The mode argument is not read; each call with an engine enables its external video
        // source of VIDEO_FRAME type.
        if (engine != null) {
            engine.setExternalVideoSource(true, true, Constants.ExternalVideoSourceType.VIDEO_FRAME);
        }
    }

    @Override
    public void updateSize(int width, int height) {
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "updateSize: ( " + width + "," + height + "). ");
        setStableSize(width, height);
        this.renderWidth = width;
        this.renderHeight = height;
        if (renderThread != null) {
            renderThread.resize(width, height);
        } else {
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "updateSize failed: ( " + width + "," + height + ").  AGLThread is NULL.");
        }
    }

    public int getVideoTrack() {
        return videoTrack;
    }

    public boolean isBlackStreamRunning() {
        return blackStreamRunning.get();
    }

    /**
     * Has three paths: if a black stream is active with a live task, it only cancels a pending
     * exit; if the flag is set but the task ended, it reschedules at the new fps; otherwise it
     * runs a full start. Synchronized with the other stream-state methods.
     */
    public synchronized void startBlackStream(int width, int height, int pushFps, String reason) {
        if (stopping.get()) {
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "startBlackStream skipped, stopping for leave, reason=" + reason);
            return;
        }
        // A pushFps of 0 or below becomes 1 fps.
        int fps = Math.max(1, pushFps);
        if (blackStreamRunning.get()) {
            // Cancelling the pending exit means clearing the flag, bumping the generation and
            // cancelling the timeout. The current size, fps and frame count stay as they are.
            if (blackStreamTask != null && !blackStreamTask.isCancelled() && !blackStreamTask.isDone()) {
                stopOnNextRealFrame.set(false);
                blackStreamGeneration.incrementAndGet();
                cancelRealFrameTimeout();
                LogManagerLite.getInstance().info("AgoraCameraVideoSource", "startBlackStream ignored, already running, reason=" + reason + ",totalFrames=" + blackFrameCount);
                return;
            }
            // The flag is still set but the task was cancelled or finished, so frames restart at
            // the new rate while size and frame count are kept.
            blackStreamGeneration.incrementAndGet();
            scheduleBlackFrames(fps);
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "startBlackStream resumed, reason=" + reason + ",totalFrames=" + blackFrameCount);
            return;
        }
        if (engine == null || videoTrack <= 0) {
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "startBlackStream skipped, invalid engine or track, reason=" + reason + ", track=" + videoTrack);
            return;
        }
        running.set(true);
        // For example, a requested 0x0 becomes 2x2.
        pushWidth = Math.max(2, width);
        pushHeight = Math.max(2, height);
        // Fills renderWidth and renderHeight only when they are still unknown, so a render thread
        // created next gets a usable size.
        ensureStableFrameSize(width, height, reason);

        // This may block for about 3 s while generateFboTexture waits for the surface, and it
        // holds this object's lock the whole time.
        SurfaceTexture renderSurfaceTexture = generateFboTexture();
        if (renderSurfaceTexture == null || renderThread == null || !renderThread.isReady()) {
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "startBlackStream failed, render thread not ready, reason=" + reason + ", surfaceTexture=" + renderSurfaceTexture);
            return;
        }
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        // The flag is set before scheduling because the first tick has zero delay and returns
        // early if the flag is false.
        blackStreamRunning.set(true);
        stopOnNextRealFrame.set(false);
        blackStreamGeneration.incrementAndGet();
        cancelRealFrameTimeout();
        // The count restarts only on a full start; the resumed path keeps it.
        blackFrameCount = 0;
        scheduleBlackFrames(fps);
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "startBlackStream renderWidth=" + renderWidth + ",renderHeight=" + renderHeight + ",pushWidth=" + pushWidth + ",pushHeight=" + pushHeight + ",fps=" + fps + ",reason=" + reason);
    }

    public synchronized void stopBlackStream(String reason) {
        // Returns early only when both the flag and the task are gone, so a task left behind with
        // the flag cleared is still cancelled.
        if (!blackStreamRunning.get() && blackStreamTask == null) {
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "stopBlackStream ignored, not running, reason=" + reason);
            return;
        }
        blackStreamRunning.set(false);
        stopOnNextRealFrame.set(false);
        // Bumping the generation makes any timeout already queued return without acting.
        blackStreamGeneration.incrementAndGet();
        cancelRealFrameTimeout();
        if (blackStreamTask != null) {
            // cancel(true) interrupts a tick that is already running; the tick also checks
            // blackStreamRunning, so no new render is triggered.
            blackStreamTask.cancel(true);
            blackStreamTask = null;
        }
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "stopBlackStream reason=" + reason + ",totalFrames=" + blackFrameCount);
    }

    /**
     * Black frames keep flowing after this call. The stream ends at the next real frame in
     * onTextureAvailable, or 500 ms later through the timeout task, whichever comes first.
     */
    public synchronized void stopBlackStreamOnNextRealFrame(String reason) {
        if (!blackStreamRunning.get()) {
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "stopBlackStreamOnNextRealFrame ignored, not running, reason=" + reason);
            return;
        }
        stopOnNextRealFrame.set(true);
        // The new generation is captured by the timeout, so any later start, stop or repeated
        // request voids it.
        int generation = blackStreamGeneration.incrementAndGet();
        scheduleRealFrameTimeout(reason, generation);
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "stopBlackStreamOnNextRealFrame reason=" + reason + ",totalFrames=" + blackFrameCount);
    }

    /**
     * Unlike detach, this keeps the track and the scheduler, so attach or getSurfaceTexture can
     * resume pushing on the same track.
     */
    public void stopPushBeforeLeave(String reason) {
        long start = System.currentTimeMillis();
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "stopPushBeforeLeave start, reason=" + reason
                + ", run=" + running.get()
                + ", hasAGLThread=" + (renderThread != null)
                + ", blackStreamRunning=" + blackStreamRunning.get());
        stopping.set(true);
        running.set(false);
        stopBlackStream("stopPushBeforeLeave:" + reason);
        releaseRenderResources();
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "stopPushBeforeLeave end, reason=" + reason + ", cost=" + (System.currentTimeMillis() - start));
    }

    private void setStableSize(int width, int height) {
        if (width > 0 && height > 0 && !blackStreamRunning.get()) {
            stableWidth = width;
            stableHeight = height;
        }
    }

    private void cancelRealFrameTimeout() {
        if (realFrameTimeoutTask != null) {
            // cancel(false) lets a timeout that is already running finish; that task checks the
            // generation itself.
            realFrameTimeoutTask.cancel(false);
            realFrameTimeoutTask = null;
        }
    }

    /**
     * If no size is known, the fallback keeps a width of at least 360 and a height of at least
     * 640, using 480 or 848 otherwise. For example, a request of 320x720 gives 480x720.
     */
    private void ensureStableFrameSize(int width, int height, String reason) {
        if (renderWidth > 0 && renderHeight > 0) {
            return;
        }
        if (stableWidth > 0 && stableHeight > 0) {
            renderWidth = stableWidth;
            renderHeight = stableHeight;
        } else {
            renderWidth = width >= 360 ? width : 480;
            renderHeight = height >= 640 ? height : 848;
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "ensureStableFrameSize fallback, reason=" + reason
                    + ", width=" + renderWidth + ", height=" + renderHeight);
        }
    }

    private void scheduleRealFrameTimeout(final String reason, final int generation) {
        cancelRealFrameTimeout();
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        realFrameTimeoutTask = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Any state change since scheduling makes one of these checks fail, so a stale
                // timeout does nothing.
                if (blackStreamGeneration.get() != generation || !blackStreamRunning.get() || !stopOnNextRealFrame.get()) {
                    return;
                }
                String timeoutReason = "realFrameExitTimeout:" + reason;
                // Runs on the scheduler thread. stopBlackStream is synchronized, so this waits for
                // any stream-state call in progress.
                stopBlackStream(timeoutReason);
                sendRealFrameRequest(timeoutReason);
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    private void sendRealFrameRequest(String reason) {
        // A local copy keeps the check and the call on the same object even if the field is
        // released and nulled between them.
        AgoraCameraRenderThread realRenderThread = renderThread;
        if (realRenderThread != null && realRenderThread.isReady()) {
            realRenderThread.requestRealFrame(reason);
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "requestRealFrameAfterBlackStream reason=" + reason);
        } else {
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "requestRealFrameAfterBlackStream skipped, reason=" + reason + ", renderThread=" + realRenderThread);
        }
    }

    /**
     * The earlier task is cancelled first, so at most one black-frame task is scheduled by this
     * method at a time.
     */
    private void scheduleBlackFrames(int pushFps) {
        if (blackStreamTask != null) {
            blackStreamTask.cancel(true);
            blackStreamTask = null;
        }
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        // Integer division gives the period: 15 fps gives 66 ms, and anything above 1000 fps would
        // give 0, which is raised to 1 ms.
        long period = Math.max(1000 / Math.max(1, pushFps), 1);
        blackStreamTask = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Checked on every tick so a stop takes effect even if a tick was already queued.
                if (!blackStreamRunning.get()) {
                    return;
                }
                AgoraCameraRenderThread blackRenderThread = renderThread;
                if (blackRenderThread == null || !blackRenderThread.isReady()) {
                    return;
                }
                blackRenderThread.renderBlackFrame();
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Creates the render thread if none exists and waits 100 ms. It then polls up to 150 times, 20
     * ms apart, for the surface, and also caches textureBufferHelper. It stops early once the
     * surface is set or running is cleared, and may return null after about 3 s.
     */
    private SurfaceTexture generateFboTexture() {//获取GLTexture对应的SurfaceTexture
        // 创建SurfaceTexture对应的渲染线程
        if (renderThread == null) {
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "generateFboTexture: mAGLThread==null do init");
            try {
                // 创建渲染线程对象
                renderThread = new AgoraCameraRenderThread(renderWidth, renderHeight) {
                    @Override
                    public void onTextureAvailable(int oesTextureId, float[] transformMatrix) {
                        if (isPushUnavailable()) {
                            return;
                        }
                        // Whether a frame is black is decided by the render thread's own flag, not
                        // by which code path asked for the render.
                        boolean black = renderThread != null && renderThread.isRenderingBlackFrame();
                        // 黑帧流期间的真实帧：未请求退出时丢弃，否则停止黑帧流并推送
                        if (!black && blackStreamRunning.get()) {
                            if (!stopOnNextRealFrame.get()) {
                                logDroppedRealFrame(width, height);
                                return;
                            }
                            // An exit was requested, so the black stream stops and this real frame
                            // falls through to be pushed as the first real one.
                            stopBlackStream("realFrameAfterExitPending");
                        }
                        // Fetched here in case the helper became ready after generateFboTexture
                        // stopped polling.
                        if (textureBufferHelper == null) {
                            textureBufferHelper = renderThread.getTextureBufferHelper();
                        }
                        if (textureBufferHelper == null) {
                            return;
                        }
                        // Black frames carry pushWidth and pushHeight; real frames use the render
                        // thread's current size.
                        int frameWidth = black ? pushWidth : width;
                        int frameHeight = black ? pushHeight : height;
                        // An identity Matrix is passed, so transformMatrix is not applied, and the
                        // buffer is tagged RGB.
                        VideoFrame.TextureBuffer buffer = textureBufferHelper.wrapTextureBuffer(frameWidth, frameHeight, VideoFrame.TextureBuffer.Type.RGB, oesTextureId, new Matrix());
                        if (buffer != null) {
                            // Milliseconds are converted to nanoseconds; for example, 1234 ms
                            // becomes 1,234,000,000.
                            long time = engine.getCurrentMonotonicTimeInMs() * 1000 * 1000;
                            VideoFrame videoFrame = new VideoFrame(buffer, 0, time);
                            int result = engine.pushExternalVideoFrameEx(videoFrame, videoTrack);
                            // Black-frame results are counted apart and never reach
                            // totalSendFrames.
                            if (black) {
                                onBlackStreamPushed(result);
                                return;
                            }
                            if (result < 0) {
                                LogManagerLite.getInstance().info("AgoraCameraVideoSource", "push error=" + result);
                            } else {
                                totalSendFrames ++;
                                if (System.currentTimeMillis() - frameCountResetTime > 10000) {
                                    frameCountResetTime = System.currentTimeMillis();
                                    LogManagerLite.getInstance().info("AgoraCameraVideoSource", "pushExternalVideoFrameEx, totalSendFrames reset: " + totalSendFrames);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPixelsAvailable(ByteBuffer pixelBuffer, int oesTextureId, float[] transformMatrix){

                    }
                };
                renderThread.start();
                // Gives the new thread time to start before the loop begins to poll isReady.
                Thread.sleep(100);
            } catch (Exception e) {
                LogManagerLite.getInstance().error("AgoraCameraVideoSource", e);
            }
        }
        for (int i = 0; i < 150; i++) {
            // Also ends when running is cleared, for example by a stop during the wait, so callers
            // are not held for the full wait.
            if (surfaceTexture != null || !running.get()) {
                LogManagerLite.getInstance().info("AgoraCameraVideoSource", "generateFboTexture success 1");
                break;
            }
            try {
                if (renderThread != null && renderThread.isReady()) {
                    // The surface is taken only once the thread reports ready; until then it stays
                    // null and the loop keeps waiting.
                    surfaceTexture = renderThread.getSurfaceTexture();
                    textureBufferHelper = renderThread.getTextureBufferHelper();
                }
                Thread.sleep(20);
                LogManagerLite.getInstance().info("AgoraCameraVideoSource", "generateFboTexture, mSurfaceTexture is null, waiting " + i + "," + System.currentTimeMillis());
            } catch (Exception e) {
                LogManagerLite.getInstance().error("AgoraCameraVideoSource", e);
            }
        }
        LogManagerLite.getInstance().info("AgoraCameraVideoSource", "generateFboTexture success 2");
        return surfaceTexture;
    }

    /**
     * Any one of the four conditions blocks pushes, for both real and black frames.
     */
    private boolean isPushUnavailable() {
        return !running.get() || stopping.get() || engine == null || videoTrack <= 0;
    }

    /**
     * Failed pushes are logged on every attempt and not counted; successful ones are counted, with
     * the total logged at most once every 10 s.
     */
    private void onBlackStreamPushed(int result) {
        if (result < 0) {
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "push black stream error=" + result);
            return;
        }
        blackFrameCount ++;
        long now = System.currentTimeMillis();
        if (now - lastBlackFrameLogTime > 10000) {
            lastBlackFrameLogTime = now;
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "pushBlackStreamFrame totalFrames=" + blackFrameCount);
        }
    }

    /**
     * Logged at most once per second, since real frames can keep arriving at camera rate for the
     * whole black stream.
     */
    private void logDroppedRealFrame(int width, int height) {
        long now = System.currentTimeMillis();
        if (now - lastDropLogTime > 1000) {
            lastDropLogTime = now;
            LogManagerLite.getInstance().info("AgoraCameraVideoSource", "dropRealFrameDuringBlackStream width=" + width
                    + ",height=" + height + ",blackFrames=" + blackFrameCount);
        }
    }

    /**
     * Byte-array frames are ignored; frames reach the track only through the texture callback.
     */
    @Override
    public void deliverFrame(byte[] buffer, int format, int width, int height, int cropLeft,
                             int cropTop, int cropRight, int cropBottom, long timestamp, int rotation) {
        // 纹理推流模式下不处理字节帧
    }
}
