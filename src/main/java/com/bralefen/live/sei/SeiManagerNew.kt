/*
 * Builds and parses the KTV SEI JSON payload. The push side stores the latest KtvSeiInfo through
 * updateProgress or updateState, and each payload build serializes it with a rising sequence
 * number. The pull side passes received bytes to parseSei or parseSeiForUid, which launch a
 * coroutine on the default dispatcher. That coroutine parses the JSON, resolves the sender uid,
 * drops stale versions per uid under a mutex and posts onKtvProgress on the main thread. One
 * shared instance comes from getInstance.
 */
package com.bralefen.live.sei

import android.text.TextUtils
import com.bralefen.user.UserUtilsLite
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * SEI 统一管理类：仅用于 KTV 同步。
 * - 统一构建 SEI 数据（用于推流端）
 * - 统一解析 SEI 数据（用于拉流端）
 * - 内置版本号校验，丢弃乱序/过旧数据
 * - 无效数据丢弃
 *
 * 使用方式：
 * ```kotlin
 * // 1. 推流端 - 更新状态
 * SeiManagerNew.getInstance().updateProgress(requestId, progress, duration)
 * SeiManagerNew.getInstance().updateState(requestId, state)
 *
 * // 2. 推流端 - 获取发送数据
 * val seiData = SeiManagerNew.getInstance().getSeiPayload()
 *
 * // 3. 拉流端 - 设置监听并解析
 * SeiManagerNew.getInstance().setListener(listener)
 * SeiManagerNew.getInstance().parseSei(uid, seiData)
 * ```
 */
class SeiManagerNew private constructor() {
    private val TAG = "SeiManagerNew"
    /**
     * SupervisorJob keeps one failed parse coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // uid -> lastVersion
    private val lastVersions = ConcurrentHashMap<String, Long>()

    // Serializes the version check, update and dispatch across parse coroutines
    private val versionMutex = Mutex()

    // 发送端维护序列号（用于远端判重）
    private var sequence: Long = 0L

    // KTV 信息（推流端可更新）
    @Volatile private var ktvInfo: KtvSeiInfo? = null

    /**
     * Read on the main thread when a parsed payload is dispatched; null turns dispatch into a
     * no-op.
     */
    private var listener: ISeiListener? = null

    data class KtvSeiInfo(
        val requestId: String,
        val progress: Long,
        val duration: Long,
        val state: Int
    )

    /** 监听器接口（仅 KTV 回调） */
    interface ISeiListener {
        /** KTV 进度回调，携带收到 SEI 时的本地时间戳 */
        fun onKtvProgress(uid: String, requestId: String, progress: Long, duration: Long, state: Int, timestamp: Long)
    }

    companion object {
        @Volatile
        private var instance: SeiManagerNew? = null

        @JvmStatic
        fun getInstance(): SeiManagerNew = instance ?: synchronized(this) {
            instance ?: SeiManagerNew().also { instance = it }
        }

        /** The instance if one has been made, without making one. */
        @JvmStatic
        fun peekInstance(): SeiManagerNew? = instance
    }

    // region 公开 API（推流端）

    /** 获取 SEI 数据，用于推流端 */
    fun getSeiPayload(): ByteArray? {
        return buildSeiPayload()
    }

    /**
     * 获取带类型前缀的 SEI 数据：
     * - 首字节为类型字节（type）
     */
    fun getTypedSeiPayload(type: Int): ByteArray? {
        val payload = buildSeiPayload() ?: return null
        // Example: a 40-byte payload gives a 41-byte array with the type at index 0 and the JSON
        // at indexes 1 to 40; only the low byte of type is kept.
        return ByteArray(payload.size + 1).apply {
            this[0] = type.toByte()
            System.arraycopy(payload, 0, this, 1, payload.size)
        }
    }

    /** 更新 KTV 信息 */
    fun updateProgress(requestId: String, progress: Long, duration: Long) {
        // Replaces progress and duration but keeps the previous state, or 4 before any state was
        // set.
        val curr = ktvInfo
        ktvInfo = KtvSeiInfo(
            requestId = requestId,
            progress = progress,
            duration = duration,
            state = curr?.state ?: 4
        )
    }

    /**
     * Keeps the previous progress and duration, or 0 when none were set yet.
     */
    fun updateState(requestId: String, state: Int) {
        val curr = ktvInfo
        ktvInfo = KtvSeiInfo(
            requestId = requestId,
            progress = curr?.progress ?: 0,
            duration = curr?.duration ?: 0,
            state = state
        )
    }

    // endregion

    // region 公开 API（拉流端）

    /** 解析并分发 SEI 数据，解析后触发对应回调 */
    fun parseSei(uid: String, seiData: ByteArray?) {
        val data = seiData ?: return
        if (data.isEmpty()) return
        parseSeiAsync(uid, data)
    }

    /**
     * 解析 SEI 数据，uid 为空时按 "host" 处理
     * @param uid 用户ID
     * @param seiData SEI 数据
     */
    fun parseSeiForUid(uid: String?, seiData: ByteArray?) {
        val data = seiData ?: return
        if (data.isEmpty()) return
        // Null or empty uid becomes "host"; pickUid may still replace it with a uid found in the
        // payload.
        val callbackUid = if (TextUtils.isEmpty(uid)) "host" else uid!!
        parseSeiAsync(callbackUid, data)
    }

    fun getListener(): ISeiListener? = listener

    /** 设置监听器（可为 null 取消） */
    fun setListener(listener: ISeiListener?) {
        this.listener = listener
    }

    // endregion

    // region 构建与解析实现

    private fun buildSeiPayload(): ByteArray? {
        // Nothing is built until updateProgress or updateState has run at least once.
        val ktv = ktvInfo ?: return null
        return try {
            val seiJson = JSONObject().apply {
                // Incremented on every build so the receiver's version check sees a rising value.
                sequence += 1
                put("v", sequence)
                put("p", "a")
                put("u", UserUtilsLite.getUid())
                put("m1", JSONObject().apply {
                    put("id", ktv.requestId)
                    put("p", ktv.progress)
                    put("d", ktv.duration)
                    put("s", ktv.state)
                })
            }
            // Kotlin encodes as UTF-8 here, matching String(seiData) on the parse side.
            seiJson.toString().toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun parseSeiAsync(callbackUid: String, seiData: ByteArray) {
        // Taken before launching so the callback reports arrival time, not the time the coroutine
        // started running.
        val receiveBjTimeMs = System.currentTimeMillis()
        scope.launch {
            try {
                val jsonString = String(seiData)
                // Non-object payloads are dropped before JSONObject is tried; any exception below
                // is swallowed by the catch.
                if (!jsonString.startsWith("{")) return@launch
                val obj = JSONObject(jsonString)
                if (!obj.has("v") || !obj.has("p")) return@launch
                val uid = pickUid(callbackUid, obj)
                val version = obj.optLong("v", -1L)
                versionMutex.withLock {
                    // A uid with no record counts as -1, so its first payload always passes.
                    val last = lastVersions[uid] ?: -1L
                    // 丢弃比已记录版本旧且差值小于 1000 的数据
                    if (version < last && (last - version) < 1000L) return@launch
                    // Reached when the version is at least last or far below it. For example, last
                    // 50 and version 45 is dropped (gap 5), but last 2000 and version 10 (gap
                    // 1990) is treated as a restart and stored.
                    lastVersions[uid] = version
                    // Dispatch runs inside the lock, so the main-thread callback for one payload
                    // finishes before the next version check starts.
                    dispatchBusinessLogic(uid, obj, receiveBjTimeMs)
                }
            } catch (e: Exception) {
                // ignore malformed payload
            }
        }
    }

    private suspend fun dispatchBusinessLogic(uid: String, obj: JSONObject, bjTimeMs: Long) {
        val m1 = obj.optJSONObject("m1") ?: return
        val requestId = m1.optString("id", "")
        val progress = m1.optLong("p", 0L)
        val duration = m1.optLong("d", 0L)
        // Missing fields default to an empty id, 0 progress and duration, and state 4, the same
        // default state the push side uses.
        val state = m1.optInt("s", 4)
        withContext(Dispatchers.Main) {
            listener?.onKtvProgress(uid, requestId, progress, duration, state, bjTimeMs)
        }
    }

    /**
     * Looks for the sender uid in order: top-level u, top-level uid, m1.uid, then m1.u. Only if
     * all are empty does it fall back to the callback uid, or to "host" when that is empty too.
     */
    private fun pickUid(callbackUid: String, obj: JSONObject): String {
        val root = obj.optJSONObject("m1")
        var uid = obj.optString("u", "")
        if (uid.isEmpty()) uid = obj.optString("uid", "")
        if (uid.isEmpty()) uid = root?.optString("uid", "") ?: ""
        if (uid.isEmpty()) uid = root?.optString("u", "") ?: ""
        if (uid.isNotEmpty()) return uid
        return if (callbackUid.isEmpty()) "host" else callbackUid
    }

    // endregion
}
