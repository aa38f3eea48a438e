/*
 * Turns failures from many subsystems (third-party SDKs, login, pay, live and watch streams,
 * uploads, downloads and web views) into Problem records labelled with a scene type, a scene id
 * and a sub-item, plus a map of extras. Each report method packs its arguments into that map and
 * passes it, with fixed labels, to submitProblem. Uploading is separate: when the main-looper
 * handler receives message 0x1, report2ServerProblems serializes and clears the shared ReportData,
 * posts it, and reads a new call frequency from the reply.
 */
package com.bralefen.network.service.warning

import android.os.Looper
import android.os.Message
import android.util.Log

import androidx.annotation.Keep

import com.engine.utils.JSONUtils
import com.bralefen.base.WeakHandler
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonPostRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.NumberUtils

import org.json.JSONObject

object WarningReportService : WeakHandler.IHandler {

    /**
     * Starts at 5. After each upload reply, report2ServerProblems replaces it with the server's
     * callfreq value, passing 10L as the fallback.
     */
    private var callFrequency: Long = 5
    /**
     * Bound to the main looper with this object as its IHandler, so handleMessage runs on the main
     * thread.
     */
    private val handler: WeakHandler = WeakHandler(this@WarningReportService, Looper.getMainLooper())
    /**
     * One buffer shared by every caller. Its two methods are synchronized, so adding and draining
     * from different threads do not interleave.
     */
    private val reportData: ReportData = ReportData()

    @Keep
    class ReportData {
        val problems: ArrayList<Problem> = ArrayList<Problem>()

        @Synchronized
        fun addProblem(problem: Problem) {
            problems.add(problem)
        }

        @Synchronized
        fun getReportData(): String {
            // Serializing and clearing happen under one lock. A problem added at the same moment
            // therefore lands in either this payload or the next one and is never cleared unsent.
            // A second call right after returns an empty list.
            var jsonData = JSONUtils.toJson(this@ReportData)
            problems.clear()
            return jsonData
        }
    }

    /**
     * One report entry. Values in extends may be null, for example when errorMsg is null.
     */
    @Keep
    data class Problem(val scene_type: String,//发生场景
                       val scene_id: String,//场景标示：例如：直播间内容是liveid
                       val problem_item: String,//子类
                       val problem_error_msg: String?,//错误码
                       val extends: HashMap<String, String?>?)//问题详情

    /**
     * Maps a third-party source name to fixed labels, and the beauty and push sources also record
     * their name under "source". For example, ("oppo", 3, "x") submits ("push", "", "", "x") with
     * extras errorCode="3", errorMsg="x", source="oppo". An unknown name is only logged and never
     * submitted.
     */
    fun reportSourceError(source: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["errorCode"] = errorCode.toString()
        exts["errorMsg"] = errorMsg
        when (source) {
            "ShuMei" -> submitProblem("anti_cheat", "", "", errorMsg, exts)
            "map360" -> submitProblem("location", "", "regeocode_failed", errorMsg, exts)
            "DouYin" -> {
                exts["source"] = source
                submitProblem("live", "", "sdk_beauty_failed", errorMsg, exts)
            }
            "YanJiuYuan" -> {
                exts["source"] = source
                submitProblem("live", "", "sdk_beauty_failed", errorMsg, exts)
            }
            "alipay_verify" -> {
                submitProblem("identify", "", "", errorMsg, exts)
            }
            "oppo" -> {
                exts["source"] = source
                submitProblem("push", "", "", errorMsg, exts)
            }
            "vivo" -> {
                exts["source"] = source
                submitProblem("push", "", "", errorMsg, exts)
            }
            "huawei" -> {
                exts["source"] = source
                submitProblem("push", "", "", errorMsg, exts)
            }
            "ShuMeng" -> {
                submitProblem("anti_cheat", "", "", errorMsg, exts)
            }
            "JiTuan" -> {
                submitProblem("anti_cheat", "", "", errorMsg, exts)
            }
            else -> {
                // The Exception is created only so the log carries a stack trace. It is never
                // thrown.
                val e = Exception("unknown source $source")
                Log.e("WarningReportService", "unknown source $source", e)
            }
        }
    }

    /**
     * Here errorCode arrives as a String and is stored unchanged.
     */
    fun reportLoginError(source: String, errorCode: String, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["source"] = source
        exts["errorCode"] = errorCode
        exts["errorMsg"] = errorMsg
        submitProblem("login", "", "authorize_error", errorMsg, exts)
    }

    fun reportPayError(source: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["source"] = source
        exts["errorCode"] = errorCode.toString()
        exts["errorMsg"] = errorMsg
        submitProblem("pay", "", "pay_failed", errorMsg, exts)
    }

    /**
     * The scene id is the fixed "shoushen", and errorMsg goes only into problem_error_msg, not
     * into the extras.
     */
    fun reportResourceError(url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["errorCode"] = errorCode.toString()
        submitProblem("resource", "shoushen", "s3_download_failed", errorMsg, exts)
    }

    /**
     * Stores the code under the key "error" rather than "errorCode", unlike the other download
     * reports.
     */
    fun reportGiftResourceError(url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["error"] = errorCode.toString()
        submitProblem("gift_resource", "", "s3_download_failed", errorMsg, exts)
    }

    /**
     * Logs locally first. The code and message appear in that log line, but the extras carry only
     * the url.
     */
    fun reportImDownloadError(url: String, errorCode: Int, errorMsg: String?) {
        LivingLog.error("WarningReportService", "onDownloadImImageFailed(url=$url errorCode=$errorCode error=$errorMsg)")
        val exts = HashMap<String, String?>()
        exts["url"] = url
        submitProblem("chat", "", "s3_download_failed", errorMsg, exts)
    }

    fun reportGroupChatDownloadError(url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        submitProblem("group_chat", "", "s3_download_failed", errorMsg, exts)
    }

    /**
     * A viewer-side failure is keyed by liveid under watch_link, and a streamer-side one by the
     * current user's id under live_link. errorType becomes the sub-item and the numeric code
     * becomes the message text. For example, isWatch=false with errorCode=7 submits ("live_link",
     * uid, errorType, "7").
     */
    fun reportLiveLinkError(liveid: String, sn: String?, error: Int, errorCode: Int, errorType: String, isWatch: Boolean, errorUid: String) {
        val exts = HashMap<String, String?>()
        exts["sn"] = sn
        exts["error"] = error.toString()
        exts["errorCode"] = errorCode.toString()
        exts["liveid"] = liveid
        exts["error_uid"] = errorUid
        if (isWatch) {
            submitProblem("watch_link", liveid, errorType, errorCode.toString(), exts)
        } else {
            val uid = UserUtilsLite.getUserId()
            submitProblem("live_link", uid, errorType, errorCode.toString(), exts)
        }
    }

    /**
     * Keyed by the current user, like the streamer branch of reportLiveLinkError.
     */
    fun reportLiveLinkUploadError(sn: String, errorCode: Int) {
        val exts = HashMap<String, String?>()
        exts["sn"] = sn
        val uid = UserUtilsLite.getUserId()
        submitProblem("live_link", uid, "s3_upload_failed", errorCode.toString(), exts)
    }

    /**
     * The streamer's userid is the scene id, the code as text is the message, and the readable
     * errorMsg goes only into the extras.
     */
    fun reportLiveError(userid: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["userid"] = userid
        exts["errorCode"] = errorCode.toString()
        exts["errorMsg"] = errorMsg
        submitProblem("live", userid, "live_sn_failed", errorCode.toString(), exts)
    }

    fun reportLivePushError(userid: String, sn: String?, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["sn"] = sn
        exts["userid"] = userid
        exts["errorCode"] = errorCode.toString()
        exts["errorMsg"] = errorMsg
        submitProblem("live", userid, "live_push_failed", errorCode.toString(), exts)
    }

    fun reportVideoError(url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["errorCode"] = errorCode.toString()
        submitProblem("video", "", "play_failed", errorMsg, exts)
    }

    /**
     * The player's what code doubles as the message text, and extra, a Long, is kept as a string
     * in the extras.
     */
    fun reportWatchError(liveid: String, sn: String?, what: Int, extra: Long) {
        val exts = HashMap<String, String?>()
        exts["sn"] = sn
        exts["what"] = what.toString()
        exts["extra"] = extra.toString()
        submitProblem("watch", liveid, "watch_sn_failed", what.toString(), exts)
    }

    /**
     * No error text exists for a delay timeout, so an empty message is passed.
     */
    fun reportWatchDelayTimeout(liveid: String, sn: String?) {
        val exts = HashMap<String, String?>()
        exts["sn"] = sn
        submitProblem("watch", liveid, "watch_delay_timeout", "", exts)
    }

    fun reportWatchStuck(liveid: String, sn: String?, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["sn"] = sn
        submitProblem("watch", liveid, "watch_stuck", errorMsg, exts)
    }

    /**
     * The author's id serves as the scene id for playback failures.
     */
    fun reportPlaybackError(authorID: String, url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["errorCode"] = errorCode.toString()
        submitProblem("playback", authorID, "play_failed", errorMsg, exts)
    }

    /**
     * Feed uploads use the scene id to name the feed kind: "audio" here, with "hello" and
     * "dynamic" in the two methods further down.
     */
    fun reportFeedAudioUploadError(url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["errorCode"] = errorCode.toString()
        submitProblem("feed", "audio", "s3_upload_failed", errorMsg, exts)
    }

    /**
     * The uploading user, read at call time, becomes the scene id.
     */
    fun reportChatUploadError(url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["errorCode"] = errorCode.toString()
        val uid = UserUtilsLite.getUserId()
        submitProblem("chat", uid, "s3_upload_failed", errorMsg, exts)
    }

    /**
     * The group id is the scene id, in contrast to the empty scene id of
     * reportGroupChatDownloadError.
     */
    fun reportGroupChatUploadError(group_id: String, url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["errorCode"] = errorCode.toString()
        submitProblem("group_chat", group_id, "s3_upload_failed", errorMsg, exts)
    }

    fun reportFeedHelloUploadError(url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["errorCode"] = errorCode.toString()
        submitProblem("feed", "hello", "s3_upload_failed", errorMsg, exts)
    }

    fun reportFeedDynamicUploadError(url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["errorCode"] = errorCode.toString()
        submitProblem("feed", "dynamic", "s3_upload_failed", errorMsg, exts)
    }

    fun reportVideoUploadError(relate_id: String, url: String, errorCode: Int, errorMsg: String?) {
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["errorCode"] = errorCode.toString()
        submitProblem("video", relate_id, "s3_upload_failed", errorMsg, exts)
    }

    fun reportWebViewError(from: String, url: String?, errorCode: Int, errorMsg: String?, addressBarUrl: String?) {
        LivingLog.error("WarningReportService", "onWebViewError from" + from + " url=" + url +
                " error=" + errorCode + " msg=" + errorMsg + " addressbar=" + addressBarUrl)
        // Only "store", "mall" and "crbt" keep their own scene type. Any other from value is
        // reported under "webview".
        var fromChecked = "webview"
        when (from) {
            "store" -> fromChecked = from
            "mall" -> fromChecked = from
            "crbt" -> fromChecked = from
        }
        val exts = HashMap<String, String?>()
        exts["url"] = url
        exts["addressBarUrl"] = addressBarUrl
        exts["errorCode"] = errorCode.toString()
        exts["errorMsg"] = errorMsg
        submitProblem(fromChecked, "", "load_failed", errorMsg, exts)
    }

    /**
     * Only message 0x1 starts an upload. Removing any other pending 0x1 messages first folds
     * queued duplicates into this single upload. Null or other messages are ignored.
     */
    override fun handleMessage(msg: Message?) {
        if (msg == null) {
            return
        }
        when (msg.what) {
            0x1 -> {
                handler.removeMessages(0x1)
                report2ServerProblems()
            }
        }
    }

    @JvmStatic
    fun getCallFrequency(): Long {
        return callFrequency
    }

    @JvmStatic
    fun setCallFrequency(frequency: Long) {
        callFrequency = frequency
    }

    // No-op: problems are not queued for upload.
    private fun submitProblem(scene_type: String, scene_id: String, problem_item: String, problem_error_msg: String?, problem_extends: HashMap<String, String?>?) {
    }

    /**
     * The buffer is drained while the request is being built, before any reply arrives. Entries
     * sent in a request that then fails are not kept for a retry.
     */
    private fun report2ServerProblems() {
        val request = JsonPostRequest(HttpConstant.Other.REPORT_PROBLEMS, object : JsonRequestListener {
            override fun onResponse(response: JSONObject?) {
                if (response != null) {
                    try {
                        // A missing "data" object or "callfreq" key makes org.json throw. The
                        // catch below only logs it, so callFrequency keeps its old value.
                        val data = response.getJSONObject("data")
                        if (data != null) {
                            val tmp = data.getString("callfreq")
                            // For example, a callfreq of "30" sets the frequency to 30.
                            setCallFrequency(NumberUtils.parseLongOr(tmp, 10L))
                            LivingLog.info("WarningReportService", "new reporttime=${getCallFrequency()}")
                        }
                    } catch (t: Throwable) {
                        LivingLog.error("WarningReportService", "onResponse $t")
                    }
                }
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {}

        }, reportData.getReportData())

        // Sent asynchronously. onResponse or onFailure runs later, after this method has returned.
        HttpClient.executeAsync(request)
    }


}
