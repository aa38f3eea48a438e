/*
 * Hands out SinglePlayer instances through one shared manager, keyed by a stream sn, and can run a
 * short-lived playback. getWatchSnPlayer reuses a cached player or creates one, and
 * containsWatchSnPlayer and removeWatchSnPlayer query and trim the same cache. All cache access
 * locks on the manager. startPlayer opens, prepares and starts a stream on a background coroutine,
 * then releases the player after a fixed delay.
 */
package com.bralefen.player

import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.config.VideoRenderSurfaceViewPlugin
import com.bralefen.network.HttpConstant
import com.bralefen.video_render.CloudPlayerRender
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SinglePlayManager {
    val logTag = "SinglePlayManager"

    /**
     * Keys are the sn exactly as passed, while the http test uses a lowercased copy.
     */
    private val playerCache = HashMap<String, SinglePlayer>()

    companion object {
        private val instance = SinglePlayManager()

        // These flags live in the companion, so all callers share them, and they are read without
        // locking.
        private var singleEnabled = true

        private var cacheEnabled = true

        fun getInstance(): SinglePlayManager = instance

        fun isSingleEnabled(): Boolean {
            return singleEnabled
        }

        fun isCacheEnabled(): Boolean {
            return cacheEnabled
        }

        fun setCacheEnabled(cacheEnabled: Boolean) {
            this.cacheEnabled = cacheEnabled
        }

        fun setSingleEnabled(singleEnabled: Boolean) {
            this.singleEnabled = singleEnabled
        }
    }

    fun getWatchSnPlayer(sn: String): SinglePlayer {
        synchronized(this) {
            val second = sn.lowercase(Locale.ROOT)
            val isHttp = second.startsWith("http")
            val playerHit = if (cacheEnabled) playerCache[sn] else null
            if (playerHit != null && !isHttp) {
                LogManagerLite.getInstance().log(logTag, "getWatchSnPlayer: 复用 = $sn，Player = $playerHit")
                return playerHit
            }

            val player = SinglePlayer()
            if (cacheEnabled && !isHttp) {
                playerCache[sn] = player
            }

            LogManagerLite.getInstance().log(logTag, "getWatchSnPlayer: 重新创建 = $sn，Player = $player")

            return player
        }

    }

    fun containsWatchSnPlayer(sn: String): Boolean {
        // Returns false whenever caching is off, even for entries stored while it was on.
        return if (cacheEnabled) {
            synchronized(this) {
                playerCache.containsKey(sn)
            }
        } else {
            false
        }
    }

    /**
     * Removes the entry whatever cacheEnabled is, and does not release the player.
     */
    fun removeWatchSnPlayer(sn: String) {
        synchronized(this) {
            LogManagerLite.getInstance().log(logTag, "removeWatchSnPlayer: 移除 = $sn")

            playerCache.remove(sn)
        }
    }

    fun startPlayer(sn: String, usign: String, appId: String?, pullUrl: String?, codec: String?, channel: Int) {
        GlobalScope.launch (Dispatchers.Default) {
            val player = getWatchSnPlayer(sn)
            try {
                val mapExtra = HashMap<String, Any>()
                mapExtra["com.qihoo.videocloud.QHVCPlayer.decodeMode"] = 11
                mapExtra["com.qihoo.videocloud.QHVCPlayer.streamType"] = "all"
                // The test environment always uses the test schedule URL. Otherwise the key is set
                // only when a schedule URL is configured.
                if (HttpConstant.isTestEnv) {
                    mapExtra["com.qihoo.videocloud.QHVCPlayer.scheduleUrl"] = VideoRenderSurfaceViewPlugin.testScheduleUrl
                } else if (!TextUtils.isEmpty(VideoRenderSurfaceViewPlugin.scheduleUrl)) {
                    mapExtra["com.qihoo.videocloud.QHVCPlayer.scheduleUrl"] = VideoRenderSurfaceViewPlugin.scheduleUrl
                }
                //开启sei信息解析
                mapExtra["com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSei"] = true
                //最大分析时长
                mapExtra["com.qihoo.videocloud.QHVCPlayer.max_analyze_duration"] = 2000
                mapExtra["com.qihoo.videocloud.QHVCPlayer.adapter_flag"] = 1
                // A codec of "h265" maps to 1, and anything else, null included, maps to 0. A null
                // appId falls back to a fixed placeholder.
                player.openStream(
                    0, sn,
                    appId ?: "YOUR_BUSINESS_ID", usign, pullUrl,
                    if (TextUtils.equals(codec, "h265")) 1 else 0, mapExtra, channel
                )
                if (!TextUtils.isEmpty(CloudPlayerRender.EXTRA_CONTROL) && CloudPlayerRender.USE_EXTRA) {
                    player.setControlParameter(CloudPlayerRender.EXTRA_CONTROL)
                }
            } catch (e: Exception) {
                // Any failure while opening releases the player on the same channel and ends the
                // coroutine.
                LogManagerLite.getInstance().log(logTag, "setDataSource $sn failed: $e")
                player.release(channel, 0)
                return@launch
            }
            // Prepare and start run only when openStream succeeded, because the catch above
            // returns early.
            player.setOnPreparedListener {
                player?.start()
            }
            player.prepareAsync()

            // The player is released 3000 ms after prepareAsync, whether or not preparation
            // finished. Its cache entry stays in place.
            delay(3000)
            LogManagerLite.getInstance().log(logTag, "startPlayer: 移除 = $sn")

            player?.release(channel, 0)
        }

    }
}
