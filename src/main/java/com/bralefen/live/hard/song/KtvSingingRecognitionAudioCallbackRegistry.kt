/*
 * Records, per engine, the local audio frame callback this registry installed, with every read and
 * write done under one lock. Registering the instance already recorded skips the engine call.
 * Unregistering with any other instance changes nothing and returns false.
 */
package com.bralefen.live.hard.song

import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.IRtcLocalAudioFrameCallback
import java.util.IdentityHashMap

// Remembers which callback is installed on each engine, so only its owner can replace or remove it.
internal object KtvSingingRecognitionAudioCallbackRegistry {
    private val lock = Any()
    /**
     * IdentityHashMap matches engines by reference, so two distinct engine objects never share an
     * entry even if they compare equal.
     */
    private val callbackMap = IdentityHashMap<IRtcEngine, IRtcLocalAudioFrameCallback>()

    fun registerCallback(
        engine: IRtcEngine,
        callback: IRtcLocalAudioFrameCallback,
    ): Int {
        synchronized(lock) {
            // Repeating a registration returns 0 without calling the engine again.
            if (callbackMap[engine] === callback) {
                return 0
            }
            val code = engine.setLocalAudioFrameCallback(callback)
            // A nonzero code leaves the map unchanged and is passed back to the caller.
            if (code == 0) {
                callbackMap[engine] = callback
            }
            return code
        }
    }

    fun isRegistered(
        engine: IRtcEngine,
        callback: IRtcLocalAudioFrameCallback,
    ): Boolean {
        synchronized(lock) {
            return callbackMap[engine] === callback
        }
    }

    fun unregisterCallback(
        engine: IRtcEngine,
        callback: IRtcLocalAudioFrameCallback,
    ): Boolean {
        synchronized(lock) {
            if (callbackMap[engine] !== callback) {
                return false
            }
            // The engine's return code is not checked here, so the entry is removed and true
            // returned whatever that call reports.
            engine.setLocalAudioFrameCallback(null)
            callbackMap.remove(engine)
            return true
        }
    }
}
