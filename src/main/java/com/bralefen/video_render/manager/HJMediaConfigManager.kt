/*
 * Holds media switches and thresholds delivered as one JSON control config, where -1 in a backing
 * field means not yet known. parseConfig copies values from the JSON into the fields. When the
 * JSON comes from outside (isLocal false), it also saves individual int preferences and the raw
 * string. Unknown fields are filled in two ways. The push-out, pre-* and start getters and the
 * three Boolean switches read their own preference. The pool, link, audio, stats and drop getters
 * first replay the saved JSON once through ensureLoaded, then fall back to fixed defaults. Log
 * modes and the RTC switch are read from preferences on every call.
 */
package com.bralefen.video_render.manager

import android.text.TextUtils
import com.engine.logfile.LogManagerLite
import com.bralefen.manager.PreferenceManagerLite
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object HJMediaConfigManager {
    private val TAG = "HJMediaConfigManager"
    // Keys
    private val OPEN_DOT_KEY = "hj_media_open_do_dot"
    private val SOFT_FIRST_FRAME_KEY = "hj_media_use_soft_first_frame"
    private val HEARTBEAT_KEY = "hj_media_heartbeat"
    private val KEY_PUSH_OUT_KEY = "hj_media_use_key_push_out"
    private val PRE_EXTRA_DATA_KEY = "hj_media_pre_extra_data"
    private val PRE_DISPLAY_KEY = "hj_media_pre_display"
    private val PRE_CODEC_POOL_KEY = "hj_media_pre_codec_pool"
    private val PRE_CODEC_AVC_CNT_KEY = "hj_media_pre_codec_avc_cnt"
    private val PRE_CODEC_HEVC_CNT_KEY = "hj_media_pre_codec_hevc_cnt"
    private val START_IMMEDIATELY_KEY = "hj_media_start_immediately"
    private val CONTROL_CONFIG_KEY = "hj_media_control_config"

    /**
     * Set after the first ensureLoaded attempt whether or not a string was stored or parsed, so
     * later getter calls skip the replay.
     */
    private var configLoaded = AtomicBoolean(false)

    /**
     * -1 means unread. The matching Boolean getters load these from preferences on first use, and
     * parseConfig overwrites them.
     */
    private var openDot: Int = -1
    private var heartbeat: Int = -1
    private var useSoftFirstFrame: Int = -1

    // Control Config Fields
    private var _keyPushOut: Int = -1
    /**
     * Reads its preference (default 1) only while the cached value is -1, and never calls
     * ensureLoaded. The getters down to startImmediately follow the same pattern with their own
     * keys; preCodecAvcCnt defaults to 4.
     */
    val keyPushOut: Int
        get() {
            if (_keyPushOut == -1) {
                _keyPushOut = PreferenceManagerLite.getIntPref(KEY_PUSH_OUT_KEY, 1)
            }
            return _keyPushOut
        }

    private var _preExtraData: Int = -1
    val preExtraData: Int
        get() {
            if (_preExtraData == -1) {
                _preExtraData = PreferenceManagerLite.getIntPref(PRE_EXTRA_DATA_KEY, 1)
            }
            return _preExtraData
        }

    private var _preDisplay: Int = -1
    val preDisplay: Int
        get() {
            if (_preDisplay == -1) {
                _preDisplay = PreferenceManagerLite.getIntPref(PRE_DISPLAY_KEY, 1)
            }
            return _preDisplay
        }

    private var _preCodecPool: Int = -1
    val preCodecPool: Int
        get() {
            if (_preCodecPool == -1) {
                _preCodecPool = PreferenceManagerLite.getIntPref(PRE_CODEC_POOL_KEY, 1)
            }
            return _preCodecPool
        }

    private var _preCodecAvcCnt: Int = -1
    val preCodecAvcCnt: Int
        get() {
            if (_preCodecAvcCnt == -1) {
                _preCodecAvcCnt = PreferenceManagerLite.getIntPref(PRE_CODEC_AVC_CNT_KEY, 4)
            }
            return _preCodecAvcCnt
        }

    private var _preCodecHevcCnt: Int = -1
    val preCodecHevcCnt: Int
        get() {
            if (_preCodecHevcCnt == -1) {
                _preCodecHevcCnt = PreferenceManagerLite.getIntPref(PRE_CODEC_HEVC_CNT_KEY, 1)
            }
            return _preCodecHevcCnt
        }

    private var _startImmediately: Int = -1
    val startImmediately: Int
        get() {
            if (_startImmediately == -1) {
                _startImmediately = PreferenceManagerLite.getIntPref(START_IMMEDIATELY_KEY, 1)
            }
            return _startImmediately
        }

    // Values read from the stored control config, with defaults when missing
    private var _useHttpPool: Int = -1
    /**
     * ensureLoaded may fill the field from the saved JSON. If nothing was stored, or the stored
     * value is negative (e.g. -5), the default 1 is cached instead. The getters down to
     * iframeDropThreshold do the same with defaults 1, 6, 15, 1, 3000000, 1, 1, 700, 900 and 3000.
     */
    val useHttpPool: Int
        get() {
            ensureLoaded()
            if (_useHttpPool < 0) _useHttpPool = 1
            return _useHttpPool
        }

    private var _useTlsPool: Int = -1
    val useTlsPool: Int
        get() {
            ensureLoaded()
            if (_useTlsPool < 0) _useTlsPool = 1
            return _useTlsPool
        }

    private var _urlLinkMax: Int = -1
    val urlLinkMax: Int
        get() {
            ensureLoaded()
            if (_urlLinkMax < 0) _urlLinkMax = 6
            return _urlLinkMax
        }

    private var _urlLinkTimeout: Int = -1
    val urlLinkTimeout: Int
        get() {
            ensureLoaded()
            if (_urlLinkTimeout < 0) _urlLinkTimeout = 15
            return _urlLinkTimeout
        }

    private var _useDelayCloseAudio: Int = -1
    val useDelayCloseAudio: Int
        get() {
            ensureLoaded()
            if (_useDelayCloseAudio < 0) _useDelayCloseAudio = 1
            return _useDelayCloseAudio
        }

    private var _urlConnectTimeout: Int = -1
    val urlConnectTimeout: Int
        get() {
            ensureLoaded()
            if (_urlConnectTimeout < 0) _urlConnectTimeout = 3000000
            return _urlConnectTimeout
        }

    private var _enableWriteStats: Int = -1
    val enableWriteStats: Int
        get() {
            ensureLoaded()
            if (_enableWriteStats < 0) _enableWriteStats = 1
            return _enableWriteStats
        }

    private var _newDrop: Int = -1
    val newDrop: Int
        get() {
            ensureLoaded()
            if (_newDrop < 0) _newDrop = 1
            return _newDrop
        }

    private var _dropThreshold: Int = -1
    val dropThreshold: Int
        get() {
            ensureLoaded()
            if (_dropThreshold < 0) _dropThreshold = 700
            return _dropThreshold
        }

    private var _pframeDropThreshold: Int = -1
    val pframeDropThreshold: Int
        get() {
            ensureLoaded()
            if (_pframeDropThreshold < 0) _pframeDropThreshold = 900
            return _pframeDropThreshold
        }

    private var _iframeDropThreshold: Int = -1
    val iframeDropThreshold: Int
        get() {
            ensureLoaded()
            if (_iframeDropThreshold < 0) _iframeDropThreshold = 3000
            return _iframeDropThreshold
        }

    /**
     * Replays the saved JSON with isLocal true, which fills fields without rewriting the
     * preferences it came from. An empty string only marks the config as loaded, leaving fields at
     * -1 for the getters' defaults.
     */
    private fun ensureLoaded() {
        if (!configLoaded.get()) {
            val value = PreferenceManagerLite.getStringPref(CONTROL_CONFIG_KEY)
            if (!TextUtils.isEmpty(value)) {
                parseConfig(value!!, true)
            }
            configLoaded.set(true)
        }
    }

    /**
     * Every value is read with optInt, so a missing or non-numeric key gives the listed default
     * instead of failing. Only a string that is not a JSON object throws, in the constructor
     * before any field changes; the exception is caught and logged.
     */
    fun parseConfig(value: String, isLocal: Boolean) {
        try {
            val data = JSONObject(value)

            val jplayerLogMode = data.optInt("jplayer_log_mode", 4)
            val jpublishLogMode = data.optInt("jpublish_log_mode", 4)
            val lorriroLogMode = data.optInt("lorriro_log_mode", 4)
            // The RTC switch and the three log modes are written on every call, local replays
            // included, and the getters near the end of this object read them back.
            PreferenceManagerLite.putIntPref("point_rtc_state", data.optInt("point_rtc_state", 1))
            PreferenceManagerLite.putIntPref("jplayer_log_mode", jplayerLogMode)
            PreferenceManagerLite.putIntPref("jpublish_log_mode", jpublishLogMode)
            PreferenceManagerLite.putIntPref("lorriro_log_mode", lorriroLogMode)

            val dot = data.optInt("open_dot", 1)
            heartbeat = data.optInt("heartbeat", 1)
            useSoftFirstFrame = data.optInt("use_soft_first_frame", 1)

            // Normalized to exactly 1 or 0, e.g. open_dot 2 becomes 0. heartbeat and
            // use_soft_first_frame keep whatever integer was sent.
            if (dot == 1) {
                openDot = 1
            } else {
                openDot = 0
            }
            
            // Control Config Values
            val pushOut = data.optInt("key_push_out", 1)
            val preExtra = data.optInt("pre_extra_data", 1)
            val preD = data.optInt("pre_display", 1)
            val preCP = data.optInt("pre_codec_pool", 1)
            val preCA = data.optInt("pre_codec_avc_cnt", 4)
            val preCH = data.optInt("pre_codec_hevc_cnt", 1)
            val startImm = data.optInt("start_immediately", 1)

            val newUseHttpPool = data.optInt("use_http_pool", 1)
            val newUseTlsPool = data.optInt("use_tls_pool", 1)
            val newUrlLinkMax = data.optInt("url_link_max", 6)
            val newUrlLinkTimeout = data.optInt("url_link_timeout", 15)
            val newUseDelayCloseAudio = data.optInt("use_delay_close_audio", 1)
            val newUrlConnectTimeout = data.optInt("url_connect_timeout", 3000000)
            val newEnableWriteStats = data.optInt("enable_write_stats", 1)

            val newNewDrop = data.optInt("new_drop", 1)
            val newDropThreshold = data.optInt("drop_threshold", 700)
            val newPframeDropThreshold = data.optInt("pframe_drop_threshold", 900)
            val newIframeDropThreshold = data.optInt("iframe_drop_threshold", 3000)

            // Update mutable fields
            _keyPushOut = pushOut
            _preExtraData = preExtra
            _preDisplay = preD
            _preCodecPool = preCP
            _preCodecAvcCnt = preCA
            _preCodecHevcCnt = preCH
            _startImmediately = startImm

            _useHttpPool = newUseHttpPool
            _useTlsPool = newUseTlsPool
            _urlLinkMax = newUrlLinkMax
            _urlLinkTimeout = newUrlLinkTimeout
            _useDelayCloseAudio = newUseDelayCloseAudio
            _urlConnectTimeout = newUrlConnectTimeout
            _enableWriteStats = newEnableWriteStats

            _newDrop = newNewDrop
            _dropThreshold = newDropThreshold
            _pframeDropThreshold = newPframeDropThreshold
            _iframeDropThreshold = newIframeDropThreshold

            // Only externally delivered configs are persisted. The individual keys let the lazy
            // getters recover values in a later process, and the raw string is what ensureLoaded
            // replays.
            if (!isLocal) {
                // Save to preference
                PreferenceManagerLite.putIntPref(KEY_PUSH_OUT_KEY, pushOut)
                PreferenceManagerLite.putIntPref(PRE_EXTRA_DATA_KEY, preExtra)
                PreferenceManagerLite.putIntPref(PRE_DISPLAY_KEY, preD)
                PreferenceManagerLite.putIntPref(PRE_CODEC_POOL_KEY, preCP)
                PreferenceManagerLite.putIntPref(
                    PRE_CODEC_AVC_CNT_KEY,
                    preCA
                )
                PreferenceManagerLite.putIntPref(
                    PRE_CODEC_HEVC_CNT_KEY,
                    preCH
                )
                PreferenceManagerLite.putIntPref(
                    START_IMMEDIATELY_KEY,
                    startImm
                )

                // heartbeat and useSoftFirstFrame are saved as sent, and openDot is saved as its
                // normalized 0 or 1.
                PreferenceManagerLite.putIntPref(HEARTBEAT_KEY, heartbeat)
                PreferenceManagerLite.putIntPref(OPEN_DOT_KEY, openDot)
                PreferenceManagerLite.putIntPref(
                    SOFT_FIRST_FRAME_KEY,
                    useSoftFirstFrame
                )

                // Save JSON string
                PreferenceManagerLite.putStringPref(CONTROL_CONFIG_KEY, value)
            }
        } catch (e: Exception) {
            LogManagerLite.getInstance().logException(TAG, e)
        }
    }

    /**
     * Returns the raw JSON saved by the last non-local parseConfig, or "{}" when none is stored.
     * It is read from preferences each time, not rebuilt from the parsed fields.
     */
    val controlConfig: String
        get() = PreferenceManagerLite.getString(
            CONTROL_CONFIG_KEY,
            "{}"
        )

    // Log mode and RTC switches stored in preferences
    val jPlayerLogMode: Int
        get() = PreferenceManagerLite.getIntPref("jplayer_log_mode", 4)

    val jPublishLogMode: Int
        get() = PreferenceManagerLite.getIntPref("jpublish_log_mode", 4)

    val lorriRoLogMode: Int
        get() = PreferenceManagerLite.getIntPref("lorriro_log_mode", 4)

    /**
     * True only when the stored point_rtc_state is exactly 1; the default 1 applies if parseConfig
     * never wrote it.
     */
    val isPointRtcEnabled: Boolean
        get() = PreferenceManagerLite.getIntPref("point_rtc_state", 1) == 1

    /**
     * After the first read, openDot holds 0 or 1 and is not read from preferences again, so only
     * parseConfig changes it afterwards.
     */
    val isOpenDotEnabled: Boolean
        get() {
            if (openDot == -1) {
                openDot = PreferenceManagerLite.getIntPref(
                    OPEN_DOT_KEY,
                    1
                )
            }
            return openDot == 1
        }

    /**
     * Cached the same way as isOpenDotEnabled; any value other than 1, e.g. 0 or 2, counts as
     * disabled.
     */
    val isHeartbeatEnabled: Boolean
        get() {
            if (heartbeat == -1) {
                heartbeat = PreferenceManagerLite.getIntPref(
                    HEARTBEAT_KEY,
                    1
                )
            }
            return heartbeat == 1
        }

    val isUseSoftFirstFrame: Boolean
        get() {
            if (useSoftFirstFrame == -1) {
                useSoftFirstFrame = PreferenceManagerLite.getIntPref(
                    SOFT_FIRST_FRAME_KEY,
                    1
                )
            }
            return useSoftFirstFrame == 1
        }
}
