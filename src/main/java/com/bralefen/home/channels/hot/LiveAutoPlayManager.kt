/*
 * Decides whether the in-list autoplay guide may show and whether the current user is in the
 * autoplay test, using limits parsed from a JSON control string passed to setControl. One lazily
 * created instance is shared. Guide shows are counted per user id in memory and as one total in
 * preferences. Until setControl parses a string, both guide limits are zero, so canShowGuide
 * returns false.
 */
package com.bralefen.home.channels.hot

import android.text.TextUtils

import com.engine.logfile.LogManagerLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.NumberUtils

import org.json.JSONObject

import kotlin.LazyThreadSafetyMode

class LiveAutoPlayManager {


    private var abTestBuckets: ArrayList<Int>? =null
    private var offsetTime = 0
    private var guideEveryTime = 0
    private var guideEveryDay = 0
    /**
     * In-memory show counts keyed by user id; cleared after each string that setControl parses
     * without error.
     */
    private val showTimes = HashMap<String, Int>()
    private var disabled = false

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    /**
     * Adds one to the current user's in-memory count and one to the counter stored in
     * PreferenceManagerLite.
     */
    fun recordGuideShown() {
        var showedTime = showTimes[UserUtilsLite.getUserId()]
        if (showedTime == null) {
            showedTime = 0
        }
        showedTime++
        val todayShowTime = PreferenceManagerLite.getPlayInListGuideShow() + 1
        showTimes[UserUtilsLite.getUserId()] = showedTime
        PreferenceManagerLite.setPlayInListGuideShow(todayShowTime)
    }

    /**
     * Both limits are strict: with guideEveryTime 1 and guideEveryDay 3, a single recordGuideShown
     * makes this false for that user until showTimes is cleared, and a stored count of three makes
     * it false for every user.
     */
    fun canShowGuide(): Boolean {
        if (disabled) return false
        val showedTime = showTimes[UserUtilsLite.getUserId()] ?: 0
        val todayShowTime = PreferenceManagerLite.getPlayInListGuideShow()
        return if (showedTime < guideEveryTime && todayShowTime < guideEveryDay) true else false
    }

    val isInAbTest: Boolean
        get() {
            if (UserUtilsLite.getUserId() == null || UserUtilsLite.getUserId().length == 0) {
                LogManagerLite.getInstance().log("playVideoInList", "isABTest::userid is " + UserUtilsLite.getUserId())
                return false
            }
            // Users whose addtime preference, in seconds, lies more than offsetTime seconds in the
            // past are outside the test; with the default of 86400, that is one day.
            if (System.currentTimeMillis() / 1000 - PreferenceManagerLite.getLongPref("addtime", 0) > offsetTime) {
                return false
            }
            var userId = UserUtilsLite.getUserId()
            userId = userId.substring(UserUtilsLite.getUserId().length - 2)
            // The bucket is the value of NumberUtils.sumDigits on the last two characters, taken
            // mod 10; a result of 13 gives bucket 3. With no buckets configured, the answer is
            // false.
            val tail = NumberUtils.sumDigits(userId) % 10
            val isInAb = abTestBuckets?.contains(tail) ?: false
            return isInAb
        }

    fun setControl(json: String?) {
        if (TextUtils.isEmpty(json)) return
        try {
            val obj = JSONObject(json)
            // Keys missing from the JSON fall back to these defaults; a string that fails to parse
            // as JSON is logged and leaves every field and the show counts unchanged.
            offsetTime = obj.optInt("offsetTime", 86400)
            guideEveryTime = obj.optInt("guideEveryTime", 1)
            guideEveryDay = obj.optInt("guideEveryDay", 3)
            val array = obj.optJSONArray("abtest")
            // An absent or empty abtest array keeps any buckets from an earlier call, while a
            // non-empty one replaces them.
            if (array != null && array.length() > 0) {
                abTestBuckets = ArrayList()
                val length = array.length()
                for (i in 0 until length) {
                    abTestBuckets!!.add(array.getInt(i))
                }
            }
            showTimes.clear()
        } catch (e: Exception) {
            LogManagerLite.getInstance().log("playVideoInList", "json:$json,err:" + e.message)
        }
    }

    companion object {
        /**
         * The SYNCHRONIZED lazy means that concurrent first calls to getInstance still get a
         * single instance.
         */
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            createInstance()
        }

        private fun createInstance(): LiveAutoPlayManager = LiveAutoPlayManager()
        fun getInstance(): LiveAutoPlayManager = instanceLazy
    }

}
