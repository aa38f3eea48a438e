/*
 * Displays a task's level card: avatar and background images, descriptions, an experience bar
 * bounded by the current and next level thresholds, and a claim button. bindMission fills the
 * views from a NewMissionBean and wires two clicks. The help view fetches the experience rules and
 * shows them in a TaskHowUpdateDialog, and the button sends a reward claim. A claim that gets a
 * response marks the stored mission claimed, may update the award text and opens a
 * TaskRewardsDialog whose dismissal calls the callback given to bindMission. The constructor binds
 * the views, so they are ready before bindMission runs.
 */
package com.bralefen.mytask.view

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.engine.utils.JSONUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskRewardBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.NetworkStateManager
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import org.json.JSONObject

class TaskLevelContentView
(context: Activity) : RelativeLayout(context) {

    // Kept as an Activity rather than a plain Context, so dialogs, toasts and the network check
    // can use it and showRewardDialog can test whether it is finished.
    val activity: Activity

    private var backgroundImageView: SimpleDraweeView? = null
    private var avatarView: SimpleDraweeView? = null
    private var descView: TextView? = null
    private var awardDescView: TextView? = null
    private var helpView: View? = null
    private var actionButton: TextView? = null
    private var levelView: TextView? = null
    private var levelDistanceView: TextView? = null
    private var expAnimView: ExpAnimView? = null
    // The mission last passed to bindMission; a claim response sets its statuses to claimed and
    // may replace its award_desc, so the caller's bean reflects the claim.
    private var mission: NewMissionBean? = null

    /**
     * 升级方式说明弹窗
     */
    private var howUpdateDialog: TaskHowUpdateDialog? = null

    // The layout is inflated into this view first because bindViews looks up the children by id
    // and would find nothing before that.
    init {
        this.activity = context
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.ac4, this)
        bindViews()
    }

    fun bindViews() {
        val imageContent = findViewById<FrameLayout>(R.id.dmf)
        backgroundImageView = findViewById<SimpleDraweeView>(R.id.b5m)
        avatarView = findViewById<SimpleDraweeView>(R.id.dmb)
        descView = findViewById<TextView>(R.id.bqg)
        awardDescView = findViewById<TextView>(R.id.bqf)
        actionButton = findViewById<TextView>(R.id.ala)
        levelDistanceView = findViewById<TextView>(R.id.dli)
        val onlyDesc = findViewById<TextView>(R.id.d_o)
        expAnimView = findViewById<ExpAnimView>(R.id.dpk)
        helpView = findViewById(R.id.b6b)
        levelView = findViewById<TextView>(R.id.din)
    }

    // Each call replaces the click listeners and the dismiss callback. Experience values come from
    // settings.level: the bar spans level_list.current to level_list.next and starts at user.exp.
    fun bindMission(mission: NewMissionBean, dismissCallback: OnResultDialogDismiss) {
        this.mission = mission
        FrescoImageLoader.getInstance().loadImage(avatarView, mission.settings.level.user?.avatar, "user_avatar")
        FrescoImageLoader.getInstance().loadImage(backgroundImageView, mission.settings.background_image,"task")
        descView?.setText(mission.desc)
        awardDescView?.setText(mission.award_desc)

        actionButton?.setText("领取")

        expAnimView?.setRange(longArrayOf(mission.settings.level.level_list?.current!!, mission.settings.level.level_list?.next!!))

        expAnimView?.setCurrentExp(mission.settings.level.user.exp)

        // The remaining experience is next minus exp; for example, next 500 and exp 320 shows 180.
        levelDistanceView?.let {
            val level = mission.settings.level
            it.text = "距离升级： " + (level.level_list?.next!! - level.user?.exp!!)
        }

        levelView?.setText("LV.${mission?.settings?.level?.user?.level}")
        // Each tap creates a new dialog and fetches the rules again, and the dialog is shown only
        // after the request answers.
        helpView?.setOnClickListener {
            howUpdateDialog = TaskHowUpdateDialog(activity)
            var requestListener = object : JsonRequestListener {
                override fun onResponse(obj: JSONObject?) {
                    LivingLog.log("TaskLevelContentView", "get reward respond data:" + obj)
                    // A null response or a missing data object shows nothing.
                    obj?.let {
                        it.optJSONObject("data")?.apply {
                            try {
                                // getJSONObject throws when user_exp_map is absent, which lands in
                                // the catch below and shows the dialog with the layout's own
                                // texts.
                                var map = getJSONObject("user_exp_map")
                                map?.apply {
                                    // optString yields an empty string for a missing key, so any
                                    // absent rule shows as a blank row.
                                    howUpdateDialog?.updateTexts(optString("gift_text"), optString("sun_text"), optString("watch_text"), optString("video_text"), optString("share_text"), optString("signin_text"))
                                    // The isShowing check keeps show from being called on this
                                    // dialog while it is already on screen.
                                    if (howUpdateDialog?.isShowing == false) {
                                        howUpdateDialog?.show()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                if (howUpdateDialog?.isShowing == false) {
                                    howUpdateDialog?.show()
                                }
                            }
                        }
                    }
                }

                // A failed request still opens the dialog, with whatever texts its layout holds.
                override fun onFailure(requestError: HttpError?, code: Int, msg: String?, obj: JSONObject?) {
                    LivingLog.log("TaskLevelContentView", "get reward error,msg:" + msg)
                    if (howUpdateDialog?.isShowing == false) {
                        howUpdateDialog?.show()
                    }
                }
            }
            val request: HttpRequest<JSONObject> = JsonRequest(0, HttpConstant.Mission.USER_EXP_MAP, requestListener)
            request.addGetParameter("token", UserUtilsLite.getToken())
            HttpClient.executeAsync(request)
        }

        this.dismissCallback = dismissCallback;

        actionButton?.setOnClickListener {
            requestClaim(mission)
        }

        // The button is enabled only for a finished mission whose reward is unclaimed
        // (mission_status 1, reward_status 0). A status pair of 1 and 1 also switches the label to
        // claimed, and any other pair leaves the button disabled with the claim label.
        if (mission.mission_status == 1 && mission.reward_status == 0) {
            actionButton?.setEnabled(true)
        } else {
            actionButton?.setEnabled(false)
        }
        if (mission.mission_status == 1 && mission.reward_status == 1) {
            actionButton?.setText("已领取")
        }
    }

    /**
     * 立即领取奖励
     */
    private fun requestClaim(bean: NewMissionBean?) {
        // With network state 0 the claim is refused locally with a toast, and no request is sent.
        val ss = NetworkStateManager.getInstance().getNetworkState(activity)
        if (ss.state == 0) {
            ToastUtils.showToast(activity, "领取奖励失败，请检查网络设置后重试")
            return
        }
        var requestListener = object : JsonRequestListener {
            override fun onResponse(obj: JSONObject?) {
                LivingLog.log("TaskLevelContentView", "get reward respond data:" + obj)

                // The response is narrowed to its data object before parsing, and a null data
                // object or a parse error leaves taskRewardBean null.
                var obj = obj
                var taskRewardBean: TaskRewardBean? = null
                if (obj != null) {
                    obj = obj.optJSONObject("data")
                    try {
                        taskRewardBean = JSONUtils.fromJson<TaskRewardBean>(TaskRewardBean::class.java, obj!!.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // Any response counts as a claim here, even when no reward bean was parsed, so
                // every onResponse locks the button and marks the mission claimed.
                if (mission != null) {
                    mission?.mission_status = 1;
                    mission?.reward_status = 1;
                }

                actionButton?.setText("已领取")
                actionButton?.setEnabled(false)
                updateAwardDesc(taskRewardBean, awardDescView)
                showRewardDialog(taskRewardBean)
            }

            override fun onFailure(requestError: HttpError?, code: Int, msg: String?, obj: JSONObject?) {
                LivingLog.log("TaskLevelContentView", "get reward error,msg:" + msg)

                // Codes 3000 through 3011, such as 3005, show the server's message; any other
                // code, such as 500, shows the generic network message.
                if (code >= 3000 && code <= 3011) {
                    ToastUtils.showToast(activity, msg)
                } else {
                    ToastUtils.showToast(activity, "领取奖励失败，请检查网络设置后重试")
                }
            }
        }
        val request: HttpRequest<JSONObject> = JsonRequest(0, HttpConstant.Mission.GET_REWARD, requestListener)
        // special is sent only when it is non-empty, while mission_id is sent in both branches.
        if (bean != null && !TextUtils.isEmpty(bean.special)) {
            request.addGetParameter("mission_id", "" + bean?.id)
            request.addGetParameter("special", bean.special)
        } else {
            request.addGetParameter("mission_id", "" + bean?.id)
        }

        HttpClient.executeAsync(request)
    }

    /**
     * 显示奖励弹窗
     */
    private fun showRewardDialog(taskRewardBean: TaskRewardBean?) {
        //服务器返回的有奖励，则弹出奖励弹窗
        if (taskRewardBean != null) {
            // This runs only when a reward bean exists, so dismissCallback never fires for a claim
            // without one.
            actionButton?.setEnabled(false)
            // A finished BaseFragmentActivity gets no dialog, and other activity types are not
            // checked.
            if (activity is BaseFragmentActivity) {
                val baseActivity = activity
                val isFinish = baseActivity.isActivityFinished()
                if (isFinish) return
            }
            val taskRewardsDialog = TaskRewardsDialog(activity)

            taskRewardBean?.let { taskRewardsDialog.showRewards(it, "", false) }
            taskRewardsDialog.show()
            // This dismiss listener is the only place dismissCallback is invoked.
            taskRewardsDialog.setOnDismissListener(DialogInterface.OnDismissListener { dismissCallback?.onDismiss() });
        }
    }

    /**
     * 领取奖励成功后，更新奖励内容
     */
    private fun updateAwardDesc(taskRewardBean: TaskRewardBean?, awardDescView: TextView?) {
        // The current award text and the mission's award_desc stay unchanged when there is no bean
        // or its award_desc is empty.
        if (taskRewardBean == null) {
            return
        }
        if (TextUtils.isEmpty(taskRewardBean.award_desc)) {
            return
        }
        awardDescView?.setText(taskRewardBean.award_desc)
        mission?.award_desc = taskRewardBean.award_desc;
    }

    /**
     * 奖励弹窗关闭时回调
     */
    interface OnResultDialogDismiss {
        /**
         * Called when the reward dialog opened after a claim is closed.
         */
        fun onDismiss()
    }

    // Set by bindMission; it stays null until then, and a null callback makes the reward dialog's
    // dismissal do nothing.
    private var dismissCallback: OnResultDialogDismiss? = null


}
