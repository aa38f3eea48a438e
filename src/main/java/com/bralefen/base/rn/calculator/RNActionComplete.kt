/*
 * Handles the completion message sent from React Native when a page finishes an action. It parses
 * the arguments into ActionCompleteArg and picks a branch by its action string. Depending on the
 * action, it refreshes the anchor profile, finishes the current activity, posts a BackEvent or
 * opens the anchor center. Every branch reads BaseApplication's weak current activity.
 */
package com.bralefen.base.rn.calculator

import android.app.Activity
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Promise
import com.bralefen.base.BaseApplication
import com.bralefen.base.rn.HjReactActivity
import com.bralefen.base.rn.ICalculatorMethod
import com.bralefen.bean.AuchorMeBean
import com.bralefen.dynamicpublish.ChooseVideoAndPictureActivity
import com.bralefen.main.back.BackEvent
import com.bralefen.manager.EventBusManager
import com.bralefen.me.AnchorCenterActivity
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserHttpManager
import org.json.JSONObject

@StabilityInferred(parameters = 1)
class RNActionComplete : ICalculatorMethod {
    companion object {
        /**
         * The value of LiveCloseCompleteArg.what that sends the user to the anchor center before
         * the page closes.
         */
        private const val CODE_MANUAL_EXIT = 1
        private const val ACTION_CLOSE_PAGE = "back"
        private const val ACTION_LIVE_CLOSE_PAGE = "LiveClosePage"
        private const val ACTION_MODIFY_NICK_NAME = "ModifyNickName"
        private const val ACTION_GAME_TEAM_DISPATCH_POP = "GameTeamDispatchPop"
    }

    override fun callMethod(methodName: String, argsString: String?, promise: Promise?) {
        val params = JSONUtils.fromJson(ActionCompleteArg::class.java, argsString)
        if (params != null) {
            handleAction(params, argsString)
        }
        // The promise resolves with "" in every case: when parsing fails, when the action is
        // unknown, and before the async profile request in gotoAnchorCenter returns.
        promise?.resolve("")
    }

    private fun handleAction(actionCompleteArg: ActionCompleteArg, args: String?) {
        // A null action returns without effect. An unknown action string matches no branch and is
        // ignored.
        val action = actionCompleteArg.action ?: return
        when (action) {
            ACTION_MODIFY_NICK_NAME -> {
                UserHttpManager.getInstance().requestAnchorMe(null)
                JSONUtils.fromJson(ModifyNickNameCompleteArg::class.java, actionCompleteArg.data)
                // Finishes whatever activity is current, whatever its type, unlike the other
                // branches, which check the type first.
                BaseApplication.getInstance().weakCurrentActivity?.finish()
            }

            ACTION_LIVE_CLOSE_PAGE -> {
                val data = actionCompleteArg.data
                val params = JSONUtils.fromJson(LiveCloseCompleteArg::class.java, data)
                // Only what == 1 opens the anchor center. For example, what 0 or unparseable data
                // just closes the page.
                if (params?.what == CODE_MANUAL_EXIT) {
                    gotoAnchorCenter()
                }
                BaseApplication.getInstance().weakCurrentActivity?.let {
                    // The current page is finished only if it is an HjReactActivity.
                    if (it is HjReactActivity) it.finish()
                }
            }

            ACTION_CLOSE_PAGE -> {
                if (!args.isNullOrEmpty()) {
                    // The uuid is read from the top level of the full args string, not from data.
                    // It is "" when absent, and malformed args throw JSONException here.
                    val uuid = JSONObject(args).optString("uuid")
                    EventBusManager.getInstance().getBus().post(BackEvent(uuid))
                }
                BaseApplication.getInstance().weakCurrentActivity?.let {
                    // The close action finishes only a ChooseVideoAndPictureActivity.
                    if (it is ChooseVideoAndPictureActivity) it.finish()
                }
            }

            ACTION_GAME_TEAM_DISPATCH_POP -> {
                UserHttpManager.getInstance().requestAnchorMe(null)
            }
        }
    }

    private fun gotoAnchorCenter() {
        // The activity is captured before the request, so the callback starts the anchor center
        // from it. With no current activity, nothing happens.
        val currentActivity = BaseApplication.getInstance().weakCurrentActivity ?: return
        UserHttpManager.getInstance().requestAnchorMe(object : ModelRequestListener<AuchorMeBean?> {
            override fun onResponse(auchorData: AuchorMeBean?) {
                // Null profile fields are passed as empty strings.
                AnchorCenterActivity.start(
                    currentActivity,
                    auchorData?.avatar ?: "",
                    auchorData?.verifiedName ?: "",
                    auchorData?.scoreInfoIcon ?: ""
                )
                if (currentActivity is HjReactActivity) {
                    currentActivity.finish()
                }
            }

            // Only onResponse and onFailure act. The async response is ignored.
            override fun onAsyncResponse(bean: AuchorMeBean?) {
            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                errorData: AuchorMeBean?
            ) {
                // A failed request still opens the anchor center, with empty avatar, name and
                // icon.
                AnchorCenterActivity.start(
                    currentActivity, "", "",
                    ""
                )
                if (currentActivity is HjReactActivity) {
                    currentActivity.finish()
                }
            }
        })
    }
}
