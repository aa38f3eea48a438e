/*
 * Decides whether to offer a push subscription for an anchor and shows a bottom-sheet dialog that
 * lets the user subscribe. trySubscribePush filters by push availability, by a process-local set
 * of anchors already known as subscribed and, for automatic calls, by a time gate, then asks the
 * server for status. The response either marks the anchor subscribed or shows the dialog.
 * Confirming in the dialog posts the subscribe request, and any response adds the anchor to the
 * set. Automatic displays are counted per user, and reaching autoMax moves the gate to next local
 * midnight; reset reopens the gate and empties the set but keeps autoCount.
 */
package com.bralefen.detail.subscribe

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.bralefen.R
import com.bralefen.baseui.R.style
import com.bralefen.comm.im.util.TimeUtil
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.Finder
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.push.PushChannelUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.views.GoldBorderRoundedView
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArraySet
import org.json.JSONObject

/**
 * 华为推送订阅管理：自动/手动订阅弹窗及自动弹出次数的持久化统计。
 */
class HuaWeiSubscribeManager {

    // ────────────────────────────────────────────
    // 对外入口
    // ────────────────────────────────────────────

    /** 查询订阅状态，未订阅时弹出订阅弹窗 */
    fun trySubscribePush(context: Context?, anchorId: String?, iconUrl: String?, isAuto: Boolean) {
        if (!PushChannelUtils.isEnabled()) return
        // A null anchor, or one already marked subscribed in this process, skips the network call
        // entirely.
        if (anchorId == null || isSubscribed(anchorId)) return
        // Only automatic attempts are held back by the gate; with its initial value 0 the gate is
        // open, and manual attempts ignore it.
        if (isAuto && System.currentTimeMillis() < nextAutoTimeMillis) return
        getSubscribePush(context, anchorId, iconUrl, isAuto)
    }

    /** 重置状态 */
    fun reset() {
        // autoCount is left untouched, so the automatic count keeps growing across resets while
        // the gate reopens immediately.
        nextAutoTimeMillis = 0
        autoScheduled = false
        subscribedUids.clear()
    }

    /**
     * Epoch millis before which automatic attempts are dropped; written only by
     * recordAutoSubscribe and reset.
     */
    private var nextAutoTimeMillis: Long = 0
    private var autoScheduled: Boolean = false
    /**
     * Starts at 0 in each process; it is written to preferences but not read back from them in
     * this class.
     */
    private var autoCount: Int = 0

    // ────────────────────────────────────────────
    // 内部状态
    // ────────────────────────────────────────────

    private var subscribedUids: CopyOnWriteArraySet<String> = CopyOnWriteArraySet<String>()

    // ────────────────────────────────────────────
    // 订阅网络请求
    // ────────────────────────────────────────────

    private fun getSubscribePush(
        context: Context?,
        anchorId: String,
        icon: String?,
        isAuto: Boolean
    ) {
        val listener = object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: JSONObject?) {
                // Only errno 1099 with a non-null message reaches the user as a toast; any other
                // failure is silent.
                if (errno == 1099 && msg != null) {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg)
                }
            }

            override fun onResponse(response: JSONObject?) {
                try {
                    // A null response or a missing data object ends handling with no dialog and no
                    // state change.
                    val data = response?.optJSONObject("data") ?: return
                    if (!data.optBoolean("is_subscribe")) {
                        // optLong yields 0 when count is absent, which still passes the automatic
                        // check below.
                        val counts = data.optLong("count")
                        if (isAuto) {
                            // An automatic attempt shows the dialog only for count 0 or 1; for
                            // example count 2 shows nothing and records nothing. A manual attempt
                            // always shows it.
                            if (counts <= 1) {
                                showDialog(context, anchorId, icon)
                                // Counted even when showDialog returned early because the context
                                // was null.
                                recordAutoSubscribe(anchorId)
                            }
                        } else {
                            showDialog(context, anchorId, icon)
                        }
                    } else {
                        // Caching the positive answer makes later trySubscribePush calls for this
                        // anchor return before any request.
                        markSubscribed(anchorId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val request = JsonRequest(1, HttpConstant.SubscribePush.GET_SUBSCRIBE_PUSH, listener)
        request.addPostParameter("anchor_id", anchorId)
        request.addPostParameter("manufacturer", "huawei")
        request.addPostParameter("uid", UserUtilsLite.getUserId())
        // open_count is sent only on automatic attempts.
        if (isAuto) request.addPostParameter("open_count", "1")
        HttpClient.executeAsync(request)
    }

    private fun isSubscribed(uid: String): Boolean = subscribedUids.contains(uid)

    private fun markSubscribed(uid: String) {
        subscribedUids.add(uid)
    }

    // ────────────────────────────────────────────
    // 显示订阅确认弹窗
    // ────────────────────────────────────────────

    fun showDialog(context: Context?, uid: String, icon: String?) {
        // Without a context nothing is shown and no expose event is tracked.
        if (context == null) return

        val layoutParams: WindowManager.LayoutParams?
        val dialog = Dialog(context, style.CustomDialog)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener { _ -> onDialogDismissed() }

        val root = LayoutInflater.from(context).inflate(R.layout.dialog_huawei_subscribe, null)
        val closeImage = root?.findViewById<ImageView?>(R.id.iv_close)
        val mangeView = root?.findViewById<View>(R.id.subscribe_confirm)
        val imageView = root?.findViewById<GoldBorderRoundedView?>(R.id.gold_border_avatar)

        // The avatar is set only when a URL is given; otherwise the layout's default remains.
        if (icon != null && imageView != null) {
            imageView.setAvatar(null, icon, 0, null)
        }

        // Closing only dismisses and tracks expose_close; no request is sent and nothing is
        // marked.
        closeImage?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialog.isShowing) dialog.dismiss()
                val map = HashMap<String?, String?>()
                map.put("event_type", "expose_close")
                Finder.trackEvent("subscription_huawei_client", map)
            }
        })

        mangeView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The request is sent before dismissal; its reply updates the subscribed set
                // later, on the listener callback.
                sendUnsubscribeRequest(uid)
                if (dialog.isShowing) dialog.dismiss()
                val map = HashMap<String?, String?>()
                map.put("event_type", "expose_ensure")
                Finder.trackEvent("subscription_huawei_client", map)
            }
        })

        // If inflation yields null, no view or listener exists, so the dialog is neither shown nor
        // tracked.
        if (root != null) {
            dialog.setContentView(root)
            val dialogWindow = dialog.window
            dialogWindow?.decorView?.setPadding(0, 0, 0, 0)
            dialogWindow?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            // No background dimming; the window is full width, 250 dp tall and anchored to the
            // bottom centre.
            dialogWindow?.setDimAmount(0.0f)
            layoutParams = dialogWindow?.attributes
            layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams?.height = DisplayUtils.dip2px(250.0f)
            dialogWindow?.setAttributes(layoutParams)
            dialog.show()
            // expose is tracked only after show has been called.
            val map = HashMap<String?, String?>()
            map.put("event_type", "expose")
            Finder.trackEvent("subscription_huawei_client", map)
        }
    }

    private fun onDialogDismissed() { }

    /**
     * Posts to SUBSCRIBE_PUSH and, on any successful response, marks the anchor subscribed without
     * reading the body.
     */
    private fun sendUnsubscribeRequest(anchorId: String) {
        val listener = object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: JSONObject?) {
                if (errno == 1099 && msg != null) {
                    ToastUtils.showToast(AppEnvLite.getContext(), msg)
                }
            }

            override fun onResponse(response: JSONObject?) {
                try {
                    markSubscribed(anchorId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        val request = JsonRequest(1, HttpConstant.SubscribePush.SUBSCRIBE_PUSH, listener)
        request.addPostParameter("anchor_id", anchorId)
        request.addPostParameter("manufacturer", "huawei")
        request.addPostParameter("uid", UserUtilsLite.getUserId())
        HttpClient.executeAsync(request)
    }

    // ────────────────────────────────────────────
    // 日期工具
    // ────────────────────────────────────────────

    fun getTodayDate(): String = TimeUtil.getTodayDate()

    /**
     * Next local midnight in the default time zone: called at 15:30, it adds one day and zeroes
     * hour, minute, second and millis, giving 00:00:00.000 of the following day.
     */
    fun getNextDayMillis(): Long {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTime(Date())
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.getTimeInMillis()
    }

    fun recordAutoSubscribe(uid: String) {
        // Incremented, then persisted under a key suffixed with the current user id.
        autoCount++
        PreferenceManagerLite.putIntPref(AUTO_NUM_KEY_PREFIX + UserUtilsLite.getUserId(), autoCount)
        // With the default autoMax of 1, the first automatic dialog already reaches the limit, so
        // automatic attempts stay blocked until next midnight.
        if (autoCount >= autoMax) {
            nextAutoTimeMillis = getNextDayMillis()
            PreferenceManagerLite.putStringPref(AUTO_TIME_KEY_PREFIX + UserUtilsLite.getUserId(), getTodayDate())
            autoScheduled = false
        } else {
            // Below the limit the gate is set to now, which lets the next automatic attempt
            // through at once. Both branches store today's date.
            nextAutoTimeMillis = System.currentTimeMillis()
            PreferenceManagerLite.putStringPref(AUTO_TIME_KEY_PREFIX + UserUtilsLite.getUserId(), getTodayDate())
            autoScheduled = true
        }
    }

    /** 从本地配置加载延迟时间/自动弹出次数参数 */
    fun loadConfig() {
        // Expects JSON such as {"delay_time":120000,"auto_max":2}; if the pref is absent or
        // unparsable the current values stay, and a missing key falls back to 2 minutes or 1.
        val config: String? = PreferenceManagerLite.getStringPref("push_auto_subscribe_max")
        if (config != null) {
            try {
                val jsonObject = JSONObject(config)
                delayTime = jsonObject.optInt("delay_time", 2 * 60 * 1000)
                autoMax = jsonObject.optInt("auto_max", 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * The user id is appended to both prefixes, so counts and dates are kept per user.
         */
        private val AUTO_TIME_KEY_PREFIX: String = "subscribe_auto_time_"
        private val AUTO_NUM_KEY_PREFIX: String = "subscribe_auto_num_"

        /**
         * The shared instance; its fields are process-wide state for every caller using it.
         */
        val instance: HuaWeiSubscribeManager = HuaWeiSubscribeManager()

        // ────────────────────────────────────────────
        // Config
        // ────────────────────────────────────────────

        private var delayTime = 2 * 60 * 1000
        /**
         * Lives in the companion, so it is shared by all instances; loadConfig overwrites it.
         */
        private var autoMax = 1
    }
}
