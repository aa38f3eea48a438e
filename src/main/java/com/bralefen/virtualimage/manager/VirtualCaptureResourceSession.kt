/*
 * Ties thumbnail requests to a reopened editor resource session and closes that session only after
 * close() has been called and every request has released its count. createThumbnail raises
 * activeCount under the lock and gives each request a Capture that owns its generator handle. That
 * count drops once per request, either when no generator is created or after the generator is
 * destroyed on the render thread. Through the shared claimed flag, a request can reach its
 * listener for at most one notification with code 8 or 4096, and failed runs only if nothing was
 * forwarded. wrapListener makes a save listener fire at most once.
 */
package com.bralefen.virtualimage.manager

import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.virtualimage.listener.IVirtualSaveStateListener
import com.bralefen.virtualpreload.VirtualResourceLoader
import com.bribenor.BaseEngineRenderer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * 缩略图请求的编辑器资源会话：会话关闭且所有请求都释放了各自的生成器后，才关闭编辑器资源。
 */
class VirtualCaptureResourceSession(
    editor: VirtualResourceLoader.EditorSession,
) {
    /**
     * closeIfIdle closes only this reopened handle, not the editor that was passed in.
     */
    private val editorSession = editor.reopen()
    /**
     * Counts requests that still hold the session. It is incremented in createThumbnail and
     * decremented at most once per Capture.
     */
    private var activeCount = 0
    private var closed = false
    private var released = false

    /**
     * Runs with the lock held, from decrementCount or close. The released flag stops a second
     * close, for example when close() is called again after the count has already reached zero.
     */
    private fun closeIfIdle() {
        if (closed && activeCount == 0 && !released) {
            released = true
            editorSession.close()
        }
    }

    @Synchronized
    private fun decrementCount() {
        activeCount--
        closeIfIdle()
    }

    fun createThumbnail(
        renderer: BaseEngineRenderer,
        config: String,
        commands: ArrayList<BaseEngineRenderer.LayerCommand>,
        path: String,
        listener: BaseEngineRenderer.ThumbnailGeneratorListener,
        failed: Runnable,
    ) {
        synchronized(this) {
            // Rejecting new requests after close() keeps the count from rising once the resource
            // may already be released.
            if (closed) throw IllegalStateException("缩略图资源会话已结束")
            activeCount++
        }
        val capture = Capture(renderer)
        try {
            val generator = renderer.createThumbnailGenerator(
                config,
                commands,
                path,
                720,
                1280,
            ) { handle, code, arg, message ->
                // 只转发通知码 8 与 4096，且每个请求最多转发一次
                if (code != 8 && code != 4096) {
                    return@createThumbnailGenerator 0
                }
                // The first of three events wins this flag: a forwarded notification, a null
                // generator, or an exception. So the listener and failed never both run for one
                // request.
                if (!capture.claimed.compareAndSet(false, true)) {
                    // Later notifications are dropped, but recording the handle lets a finished
                    // capture schedule its destroy.
                    capture.attachGenerator(handle)
                    return@createThumbnailGenerator 0
                }
                try {
                    listener.onNotify(handle, code, arg, message)
                } finally {
                    // Runs in finally so the handle is recorded and its destroy scheduled even if
                    // the listener throws.
                    capture.attachGenerator(handle)
                }
            }
            // Marks creation as finished. A null generator releases the count at once. A non-null
            // one is destroyed immediately if a notification was already claimed; otherwise
            // destruction waits until the callback calls attachGenerator.
            capture.setGenerator(generator)
            // Example: the generator is null and no notification was claimed, so the claim
            // succeeds and failed runs. setGenerator has already released the count.
            if (generator == null && capture.claimed.compareAndSet(false, true)) {
                LivingLog.error("VirtualCaptureResources", "创建编辑缩略图失败")
                failed.run()
            }
        } catch (e: Exception) {
            LivingLog.error(
                "VirtualCaptureResources",
                "创建编辑缩略图异常: ${e.javaClass.simpleName}，等待已知生成器释放",
            )
            // A handle already attached by the callback is destroyed now. If none is attached, the
            // count stays held until a later attachGenerator supplies one.
            capture.finish()
            if (capture.claimed.compareAndSet(false, true)) failed.run()
        }
    }

    @Synchronized
    fun close() {
        closed = true
        closeIfIdle()
    }

    /** 单个缩略图请求：记录生成器归属，并保证生成器只销毁一次、计数只释放一次。 */
    private inner class Capture(
        private val renderer: BaseEngineRenderer,
    ) {
        val claimed = AtomicBoolean(false)
        /**
         * sessionDone limits releaseSession to one decrement, and destroyed limits scheduleDestroy
         * to one posted destroy.
         */
        private val sessionDone = AtomicBoolean(false)
        private val destroyed = AtomicBoolean(false)
        private var generator: Any? = null
        private var finished = false

        private fun releaseSession() {
            if (sessionDone.compareAndSet(false, true)) decrementCount()
        }

        private fun scheduleDestroy() {
            val current = generator ?: return
            if (!destroyed.compareAndSet(false, true)) return
            // The count is released only after the destroy succeeds. If the destroy throws, the
            // count is kept, so the editor session stays open.
            VideoRenderEngine.runOnRenderThread {
                try {
                    renderer.destroyThumbnailGenerator(current)
                    releaseSession()
                } catch (e: Exception) {
                    LivingLog.error(
                        "VirtualCaptureResources",
                        "编辑缩略图释放异常: ${e.javaClass.simpleName}，保留资源版本锁",
                    )
                }
            }
        }

        @Synchronized
        fun setGenerator(value: Any?) {
            // Once finished is set, any handle that attachGenerator records later is scheduled for
            // destruction straight away.
            finished = true
            generator = value
            if (value == null) {
                releaseSession()
            } else if (claimed.get()) {
                scheduleDestroy()
            }
        }

        @Synchronized
        fun finish() {
            finished = true
            if (generator != null) scheduleDestroy()
        }

        @Synchronized
        fun attachGenerator(value: Any?) {
            generator = value
            if (finished) scheduleDestroy()
        }
    }

    companion object {
        /** 包装为只回调一次的监听器，回调经 ThreadUtils 投递。 */
        @JvmStatic
        fun wrapListener(delegate: IVirtualSaveStateListener?): IVirtualSaveStateListener? {
            // A null delegate yields null instead of a wrapper.
            delegate ?: return null
            // getAndSet(null) lets whichever of onSuccess or onFailed is called first deliver its
            // callback; every later call finds null and returns.
            val done = AtomicReference<IVirtualSaveStateListener?>(delegate)
            return object : IVirtualSaveStateListener {
                override fun onSuccess() {
                    val once = done.getAndSet(null) ?: return
                    ThreadUtils.post { once.onSuccess() }
                }

                override fun onFailed(type: Int) {
                    val once = done.getAndSet(null) ?: return
                    ThreadUtils.post { once.onFailed(type) }
                }
            }
        }
    }
}
