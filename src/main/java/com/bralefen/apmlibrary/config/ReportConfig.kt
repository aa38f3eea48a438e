/*
 * Holds one process-wide flag, set by reading the "download_error" object of a JSON control string
 * as a BaseVersionConifg and evaluating it for the given uid and version code.
 */
package com.bralefen.apmlibrary.config

import com.qihoo.livecloud.config.JSONUtils
import org.json.JSONObject

object ReportConfig {

    fun isEnabled(): Boolean {
        return enabled
    }

    private val TAG = "ReportConfig"

    private var enabled = false
    fun setControl(value: String, uid: String, versionCode: Int) {
        // Any exception, such as malformed JSON, skips the assignment, so enabled keeps its
        // previous value.
        try {
            val jsonObject = JSONObject(value)
            val config= jsonObject.optJSONObject("download_error")
            val baseVersionConifg = JSONUtils.fromJson(config?.toString(), BaseVersionConifg::class.java)
            enabled = baseVersionConifg?.isOpen(uid, versionCode) == true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
