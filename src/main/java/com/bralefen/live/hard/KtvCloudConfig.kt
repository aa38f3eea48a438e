/*
 * Turns a cloud-control JSON string into cached karaoke switches: gating of the legacy audio
 * capture path and of K-song by matching the user id, a room whitelist, a headset-report flag and
 * the singing-recognition thresholds. onConfigChanged parses everything into locals and then
 * assigns the six volatile fields one after another. A string that is not valid JSON therefore
 * resets every field to off, empty or the default recognition config, rather than keeping earlier
 * values. Each getter calls the base class's ensureLoaded before it reads its cached field.
 */
package com.bralefen.live.hard

import com.engine.logfile.LogManagerLite
import com.bralefen.config.BaseControlConfig
import com.bralefen.user.UserUtilsLite
import org.json.JSONArray
import org.json.JSONObject

/**
 * K 歌相关云控配置，统一管理以下开关：
 * 1. 旧版音频采集开关
 * 2. k 歌权限
 * 3. 白名单房间
 * 4. 分音人声识别参数
 *
 * 命中旧版音频采集的用户不开放 K 歌。
 */
object KtvCloudConfig : BaseControlConfig() {

    private const val TAG = "KtvCloudConfig"

    override fun getPreferenceKey(): String = "ktv_config"

    /**
     * Volatile so that writes made in onConfigChanged are visible to getters on other threads.
     * Each field is replaced as a whole and never mutated in place.
     */
    @Volatile
    private var useOldAudioCapture = false

    @Volatile
    private var enableKSong = false

    @Volatile
    private var enableAllRoom = false

    @Volatile
    private var roomWhiteList: Set<String> = emptySet()

    @Volatile
    private var headsetStateReportEnabled = false

    @Volatile
    private var singingRecognitionConfig: KtvSingingRecognitionConfig = KtvSingingRecognitionConfig()

    /**
     * Returns one immutable snapshot. A caller that reads several thresholds should keep this one
     * reference, because a later config change replaces the object between calls.
     */
    fun getSingingRecognitionConfig(): KtvSingingRecognitionConfig {
        ensureLoaded()
        return singingRecognitionConfig
    }

    /** Whether a headset change is reported to the singing recognition; off unless the config turns it on. */
    fun isHeadsetStateReportEnabled(): Boolean {
        ensureLoaded()
        return headsetStateReportEnabled
    }

    /** 分音人声识别是否启用。 */
    fun isSingingRecognitionEnabled(): Boolean = getSingingRecognitionConfig().enable

    /**
     * 是否使用旧版音频采集。
     */
    fun isUseOldAudioCapture(): Boolean {
        ensureLoaded()
        return useOldAudioCapture
    }

    /**
     * 是否允许主播使用 K 歌功能。
     * 命中旧版音频采集时为 false。
     */
    fun isKSongEnabled(): Boolean {
        ensureLoaded()
        return enableKSong
    }

    /**
     * enable_all returns true before the room id is looked at, so even a null id passes then.
     * Otherwise the id is trimmed to match parseRoomIds: " 123 " finds "123", and a null or blank
     * id is false.
     */
    fun isRoomWhitelisted(roomId: String?): Boolean {
        ensureLoaded()
        if (enableAllRoom) {
            return true
        }
        val safeRoomId = roomId?.trim().orEmpty()
        if (safeRoomId.isEmpty()) {
            return false
        }
        return safeRoomId in roomWhiteList
    }

    /**
     * 判断当前用户是否命中 suffixArray 中任意一项。
     * xid 中包含数组中任意一个字符串即命中。
     */
    private fun matchesSuffix(xid: String?, suffixArray: JSONArray?): Boolean {
        // Matches by substring anywhere, not only at the end: xid "10086" matches entry "08".
        // Empty entries are skipped because "" would match every user, and a null xid or a missing
        // array gives false.
        if (xid.isNullOrEmpty() || suffixArray == null) return false
        for (i in 0 until suffixArray.length()) {
            val value = suffixArray.optString(i)
            if (value.isNotEmpty() && xid.contains(value)) return true
        }
        return false
    }

    private fun parseRoomIds(jsonArray: JSONArray?): Set<String> {
        if (jsonArray == null) {
            return emptySet()
        }
        // LinkedHashSet keeps config order and drops duplicates after trimming, so ["a", " a ",
        // ""] becomes {"a"}.
        val result = LinkedHashSet<String>(jsonArray.length())
        for (i in 0 until jsonArray.length()) {
            val value = jsonArray.optString(i).trim()
            if (value.isNotEmpty()) {
                result.add(value)
            }
        }
        return result
    }

    /** 读取阈值，缺失、非法或为负时取 0。 */
    private fun JSONObject.optThreshold(name: String): Double {
        // A missing or non-numeric value falls back to 0.0, and NaN, infinite or negative values
        // are clamped to 0.0. For example, -0.5 gives 0.0 and 0.8 stays 0.8.
        val value = optDouble(name, 0.0)
        return if (value.isNaN() || value.isInfinite() || value < 0.0) 0.0 else value
    }

    private fun parseSingingRecognitionConfig(json: JSONObject?): KtvSingingRecognitionConfig {
        if (json == null) {
            return KtvSingingRecognitionConfig()
        }
        // A present object without "enable" still counts as enabled, the same as the data-class
        // default. A missing object gives all defaults.
        return KtvSingingRecognitionConfig(
            enable = json.optBoolean("enable", true),
            speechReportThreshold = json.optThreshold("speech_report_threshold"),
            singingReportThreshold = json.optThreshold("singing_report_threshold"),
            musicReportThreshold = json.optThreshold("music_report_threshold"),
            silenceReportThreshold = json.optThreshold("silence_report_threshold"),
            choirReportThreshold = json.optThreshold("choir_report_threshold"),
            yodelingReportThreshold = json.optThreshold("yodeling_report_threshold"),
            rappingReportThreshold = json.optThreshold("rapping_report_threshold"),
            hummingReportThreshold = json.optThreshold("humming_report_threshold"),
            playMusicVolumeReportThreshold = json.optThreshold("play_music_volume_report_threshold"),
        )
    }

    override fun onConfigChanged(controlValue: String) {
        // 解析云控配置并刷新本地缓存。
        var parsedUseOldCapture = false
        var parsedKSong = false
        var parsedEnableAllRoom = false
        var parsedRoomWhiteList: Set<String> = emptySet()
        var parsedSingingRecognitionConfig = KtvSingingRecognitionConfig()
        var parsedHeadsetStateReport = false
        // The user id is read once per parse, so both suffix flags reflect the user who was logged
        // in when the config last changed.
        val xid = UserUtilsLite.getUserId()
        try {
            val jsonObject = JSONObject(controlValue)

            // 旧版采集开关
            val oldCaptureJson = jsonObject.optJSONObject("old_audio_capture")
            val oldSuffix = oldCaptureJson?.optJSONArray("suffix")
            // With no old_audio_capture object, oldSuffix is null and the flag stays false.
            parsedUseOldCapture = matchesSuffix(xid, oldSuffix)

            // K 歌权限开关
            val kSongJson = jsonObject.optJSONObject("k_song")
            val kSongSuffix = kSongJson?.optJSONArray("suffix")
            parsedKSong = matchesSuffix(xid, kSongSuffix)

            // 房间白名单
            val roomWhiteListJson = jsonObject.optJSONObject("room_white_list")
            // The "== true" turns a missing room_white_list object (null) into false.
            parsedEnableAllRoom = roomWhiteListJson?.optBoolean("enable_all", false) == true
            parsedRoomWhiteList = parseRoomIds(roomWhiteListJson?.optJSONArray("room_ids"))

            // 命中旧版采集时关闭 K 歌
            if (parsedUseOldCapture) {
                // This must run after parsedKSong is computed. A user whose id matches both suffix
                // lists ends with useOldAudioCapture=true and enableKSong=false.
                parsedKSong = false
            }

            // 分音人声识别配置：服务端通过 singing_recognition 下发。
            val singingRecognitionJson = jsonObject.optJSONObject("singing_recognition")
            parsedSingingRecognitionConfig = parseSingingRecognitionConfig(singingRecognitionJson)
            // headset_state_report is read from the top level, not from inside
            // singing_recognition.
            parsedHeadsetStateReport = jsonObject.optBoolean("headset_state_report", false)

            LogManagerLite.getInstance().log(
                TAG,
                "parseControl uid=$xid,useOldAudioCapture=$parsedUseOldCapture,enableKSong=$parsedKSong," +
                    "enableAllRoom=$parsedEnableAllRoom,whiteRoomCount=${parsedRoomWhiteList.size}," +
                    "singingRecognitionConfig=$parsedSingingRecognitionConfig"
            )
        } catch (e: Exception) {
            // If the JSONObject constructor throws, every local still holds its default, and those
            // defaults are published below.
            e.printStackTrace()
            LogManagerLite.getInstance().log(TAG, "parseControl parse error:$controlValue")
        }
        // Fields are published one after another, not as one atomic unit.
        useOldAudioCapture = parsedUseOldCapture
        enableKSong = parsedKSong
        enableAllRoom = parsedEnableAllRoom
        roomWhiteList = parsedRoomWhiteList
        singingRecognitionConfig = parsedSingingRecognitionConfig
        headsetStateReportEnabled = parsedHeadsetStateReport
    }
}
