/*
 * Plays game sound effects in answer to string-named invoke calls, keeping all state in one
 * singleton whose public entry points are synchronized. bind sets the bundle folder and turns the
 * bridge on. "prepare" builds a new SoundPool and starts loading the bundle's WAV files, "sound"
 * plays one of them, "stop" silences tracked streams, and "release" turns everything off.
 */
package com.bralefen.game.gomoku

import android.media.AudioAttributes
import android.media.SoundPool
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

object GomokuBridge {
    private var pool: SoundPool? = null
    /**
     * Maps sound numbers 1 to 10 to the sample ids that SoundPool.load returned.
     */
    private val sounds = linkedMapOf<Int, Int>()
    /**
     * Sample ids whose load finished with status 0; only these are played.
     */
    private val loaded = HashSet<Int>()
    /**
     * Stream ids from play, kept so stop() can halt them, capped at 32 entries.
     */
    private val streams = HashSet<Int>()
    private var root: File? = null
    private var active = false
    /**
     * Raised by every release, so load callbacks from earlier pools fail the generation check.
     */
    private var epoch = 0L

    @JvmStatic @Synchronized @Throws(IOException::class)
    fun bind(bundleRoot: String) { release(); root = File(bundleRoot).canonicalFile; active = true }

    @JvmStatic @Synchronized @Throws(JSONException::class)
    fun invoke(method: String, json: String): String {
        // JSON is parsed before dispatch, so malformed input throws even for "release".
        val o = JSONObject(json)
        if (method == "release") { release(); return "null" }
        if (!active) return "null"
        when (method) {
            "prepare" -> {
                stop(); pool?.release(); loaded.clear(); sounds.clear()
                val generation = epoch; val p = SoundPool.Builder().setMaxStreams(6)
                    .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build()
                pool = p
                // Only count loads that belong to the current pool and generation.
                p.setOnLoadCompleteListener { sp, id, status -> synchronized(this) { if (active && generation == epoch && sp == pool && status == 0) loaded.add(id) } }
                // Example: i = 7 looks for sound/SFX007.wav; a missing file leaves no entry for 7.
                for (i in 1..10) { val f = File(root, String.format("sound/SFX%03d.wav", i)); if (f.isFile) sounds[i] = p.load(f.path, 1) }
            }
            "sound" -> { val id = sounds[o.optInt("sound")]; val p = pool; if (id != null && loaded.contains(id) && nativePermitted()) p?.let { val stream = it.play(id, 0.6f, 0.6f, 1, 0, 1f); if (streams.size >= 32) streams.remove(streams.first()); streams.add(stream) } }
            "stop" -> stop()
        }
        return "null"
    }

    private fun stop() { streams.forEach { pool?.stop(it) }; streams.clear() }
    private fun release() { epoch += 1L; active = false; stop(); pool?.release(); pool = null; root = null; loaded.clear(); sounds.clear() }
    /**
     * Native gate checked before each playback.
     */
    @JvmStatic private external fun nativePermitted(): Boolean
}
