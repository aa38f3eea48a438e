/*
 * Plays four short game sound effects through a SoundPool driven on the main looper, loading them
 * from a directory path supplied by native code. prepare creates a State and posts sound loading.
 * Load-complete callbacks are reposted to the handler and set status to 1 once all four samples
 * report success, or to -1 on any failure or after ten seconds. Each play request is checked again
 * inside its handler task against the current state, its generation counter and native permission,
 * so release and stopSounds cancel requests that are already queued. Streams rotate through eight
 * slots.
 */
package com.bralefen.game.billiards

import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.atomic.AtomicLong

object BilliardsAudio {
    /**
     * Read from the caller's thread and from main-looper tasks, which compare it by identity to
     * drop work for a state that has been released or replaced.
     */
    @Volatile
    private var active: State? = null

    @JvmStatic
    fun prepare() {
        // A repeat call while a state exists does nothing, and a null root leaves no state, so
        // every other entry point returns early.
        if (active != null) return
        val rootPath = nativeBundleRoot() ?: return
        val state = State(File(rootPath))
        active = state
        state.handler.post { state.loadSounds() }
    }

    @JvmStatic private external fun nativeBundleRoot(): String?
    @JvmStatic private external fun nativePermitted(): Boolean

    @JvmStatic
    fun release() {
        val state = active ?: return
        active = null
        // Bumping the generation makes play tasks already posted with the old value return without
        // playing.
        state.generation.incrementAndGet()
        state.handler.post { state.releaseResources() }
    }

    @JvmStatic
    fun stopSounds() {
        val state = active ?: return
        state.generation.incrementAndGet()
        state.handler.post {
            // If release ran before this task, the released state is left alone.
            if (active === state) {
                state.stopAllStreams()
            }
        }
    }

    @JvmStatic
    fun playSound(kind: Int, volume: Float) {
        val state = active ?: return
        // kind maps to soundIds[kind - 1], so kind 3 plays index 2, the "rail" sample.
        if (!nativePermitted() || kind !in 1..4 || !volume.isFinite() || volume <= 0f) return
        val generation = state.generation.get()
        state.handler.post {
            // Rechecked on the main thread because release, stopSounds or loading failure may have
            // happened between posting and running, and status 1 means all samples are loaded.
            if (active !== state || state.generation.get() != generation || !nativePermitted() || state.status != 1) return@post
            val pool = state.pool ?: return@post
            val slot = state.nextSlot
            // Round-robin over eight slots: slot 7 wraps to 0, so the ninth play stops the first
            // stream if that slot still records it.
            state.nextSlot = (state.nextSlot + 1) % state.streamIds.size
            if (state.streamIds[slot] != 0) pool.stop(state.streamIds[slot])
            // Caps the gain: 0.5 becomes 0.14, while 0.1 stays 0.1.
            val gain = volume.coerceAtMost(0.14f)
            val streamId = pool.play(state.soundIds[kind - 1], gain, gain, 1, 0, 1f)
            state.streamIds[slot] = streamId
            // The slot is cleared only if it still holds this stream, so a newer stream in the
            // same slot stays recorded.
            state.handler.postDelayed({ if (state.streamIds[slot] == streamId) state.streamIds[slot] = 0 }, 300L)
        }
    }

    @JvmStatic
    fun soundAllowed(): Boolean = active != null && nativePermitted()

    @JvmStatic
    fun soundStatus(): Int = active?.status ?: 0

    private class State(private val root: File) {
        /**
         * Values set here are 0 while loading, 1 when ready, -1 on failure and -2 after release.
         */
        @Volatile var status: Int = 0
            private set
        var pool: SoundPool? = null
            private set
        val handler: Handler = Handler(Looper.getMainLooper())
        val generation = AtomicLong()
        val soundIds = IntArray(4)
        val streamIds = IntArray(8)
        private val loadedFlags = BooleanArray(4)
        var nextSlot: Int = 0

        fun releaseResources() {
            // Drops this handler's pending tasks, including queued plays, the timeout check and
            // load-complete handling.
            handler.removeCallbacksAndMessages(null)
            stopAllStreams()
            status = -2
            pool?.setOnLoadCompleteListener(null)
            pool?.release()
            pool = null
        }

        fun loadSounds() {
            // Skips loading if the state was released or replaced before this task ran.
            if (active !== this) return
            try {
                val soundPool = SoundPool.Builder()
                    .setMaxStreams(8)
                    .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                    .build()
                pool = soundPool
                soundPool.setOnLoadCompleteListener { loadedPool, sampleId, loadStatus -> dispatchLoadComplete(this, loadedPool, sampleId, loadStatus) }
                listOf("cue", "ball", "rail", "pocket").forEachIndexed { index, name ->
                    val file = File(root, "sound/$name.wav")
                    // Rejects a path whose canonical form differs from its absolute form, such as
                    // one through a symbolic link, and anything that is not a regular file; the
                    // exception marks status -1 and frees the pool.
                    if (file.canonicalFile != file.absoluteFile || !file.isFile) throw IllegalStateException("Effect file is unavailable")
                    soundIds[index] = soundPool.load(file.path, 1)
                    if (soundIds[index] == 0) throw IllegalStateException("SoundPool load refused")
                }
                handler.postDelayed({ checkLoadTimeout(this) }, 10_000L)
            } catch (e: Exception) {
                status = -1
                pool?.release()
                pool = null
            }
        }

        fun stopAllStreams() {
            for (index in streamIds.indices) {
                val streamId = streamIds[index]
                if (streamId != 0) pool?.stop(streamId)
                streamIds[index] = 0
            }
        }

        companion object {
            private fun dispatchLoadComplete(state: State, pool: SoundPool, sampleId: Int, status: Int) {
                state.handler.post { handleLoadComplete(state, pool, status, sampleId) }
            }

            private fun handleLoadComplete(state: State, pool: SoundPool, status: Int, sampleId: Int) {
                // Ignores callbacks for a stale state or pool, or once loading has failed or been
                // released.
                if (active !== state || state.pool !== pool || state.status < 0) return
                if (status != 0) {
                    state.status = -1
                    state.stopAllStreams()
                    return
                }
                // Completions may arrive in any order; each marks the matching sample id.
                for (index in state.soundIds.indices) if (state.soundIds[index] == sampleId) state.loadedFlags[index] = true
                if (state.loadedFlags.all { it }) state.status = 1
            }

            private fun checkLoadTimeout(state: State) {
                // Fails only if loading is still pending after ten seconds.
                if (active === state && state.status == 0) {
                    state.status = -1
                    state.stopAllStreams()
                }
            }

        }
    }
}
