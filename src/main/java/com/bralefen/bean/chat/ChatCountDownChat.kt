/*
 * Builds timerList from the list array of a countdown message, and each call with a non-null
 * object clears the list first. Every entry read becomes a TimerInfo, but it is kept only when its
 * action is watch_current_live. parseExtends returns true as soon as one entry is read, whether it
 * is kept or not. It returns false when the object or list is missing or empty, or when no entry
 * can be read.
 */
package com.bralefen.bean.chat

import android.text.TextUtils
import com.bralefen.countdown.info.TimerInfo
import java.util.ArrayList
import org.json.JSONObject

class ChatCountDownChat : BaseChat() {
    var timerList = ArrayList<TimerInfo>()
    val TAG = "ChatCountDownChat"
    override fun parseExtends(type: Int, extendsObject: JSONObject?): Boolean {
        extendsObject?.run {
            val array = optJSONArray("list")
            timerList.clear()
            array?.run {
                if (length() > 0) {
                    for (index in 0 until length()) {
                        try {
                            val obj = getJSONObject(index)
                            obj?.run {
                                val time = TimerInfo()
                                time.id = optString("count_down_id")
                                // For target 30, totalTime stays 30 and countdowntime becomes
                                // 30000; timeout is exipre_time scaled by 1000 in the same way.
                                time.timeout = optLong("exipre_time") * 1000
                                time.totalTime = optLong("target")
                                time.countdowntime = optLong("target") * 1000
                                time.type = optString("action")
                                if (TextUtils.equals(time.type, "watch_current_live")) {
                                    timerList.add(time)
                                }
                            }
                            // only the first readable entry is handled
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
        return false
    }
}
