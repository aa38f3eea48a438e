/*
 * Keeps the current party-creation selection (type, topic, name and background id, url and video)
 * in one shared instance and stores it in preferences, each field under a fixed prefix with the
 * selected type appended. saveSelection writes the in-memory values for the current type.
 * loadSelectType reads the last saved type and then loadSelection fills every field for that type.
 * reset clears memory only. requestPersonalShow stores a server flag that isLiveEntered later
 * reads, and handleCreateRoomFailed sends a stop-live request, then shows a toast and reopens the
 * create screen.
 */
package com.bralefen.personparty.manager

import android.app.Activity
import android.text.TextUtils

import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.personparty.activity.PersonalPartyCreateActivity
import com.bralefen.personparty.info.PersonLiveStopInfo
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.ToastUtils

import org.json.JSONObject

/**
 * 个性巨星建房选中状态的存取及相关接口请求
 */
class PersonPartyManager {

    companion object {
        private const val tag = "PersonPartyManager"
        var isPersonalEnabled: Boolean = false
            private set
        val isFeatureEnabled: Boolean = true

        val personalInfoKey = "personal_info"
        val newWatchTagKey = "tag_new_watch"
        private const val liveEnterKey = "personal_live_enter"
        private const val selectTypeKey = "personal_party_select_type"
        /**
         * These five are prefixes with the select type appended directly, so type "v" keeps its
         * topic under "personal_party_select_topicv".
         */
        private const val selectTopicKey = "personal_party_select_topic"
        private const val selectNameKey = "personal_party_select_name"
        private const val selectBackgroundIdKey = "personal_party_select_background_id"
        private const val selectBackgroundUrlKey = "personal_party_select_background_url"
        private const val selectBackgroundVideoKey = "personal_party_select_background_video"
        @Suppress("ObjectPropertyName")
        private val instance = PersonPartyManager()
        fun getInstance(): PersonPartyManager {
            return instance
        }

        /**
         * 建房失败后弹出提示，重新打开建房界面并关闭当前界面
         */
        private fun showToastAndClose(msg: String?, activity: Activity?) {
            // The toast is skipped when msg is null, but the screen is still reopened.
            msg?.let {
                ToastUtils.showToast(AppEnvLite.getContext(), msg)
            }
            // Starts a new create screen with an empty argument before finishing the current
            // activity.
            activity?.let {
                PersonalPartyCreateActivity.go(activity, "")
                activity.finish()
            }
        }
    }

    /**
     * An empty value means nothing is selected: saveSelection then writes nothing and
     * loadSelection clears the fields.
     */
    var selectType: String = ""

    /**
     * Cleared by reset but never saved to or loaded from preferences here.
     */
    var selectTitle: String = ""

    var selectTopic: String = ""

    var selectName: String = ""

    var selectBackgroundId: String = ""

    var selectBackgroundUrl: String = ""

    var selectBackgroundVideo: String = ""

    fun handleCreateRoomFailed(activity: Activity, roomId: String?, toastMsg: String?) {
        roomId?.let {
            val listener = object : ModelRequestListener<PersonLiveStopInfo?> {
                override fun onAsyncResponse(response: PersonLiveStopInfo?) {
                }

                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    msg: String?,
                    response: PersonLiveStopInfo?
                ) {
                }

                override fun onResponse(response: PersonLiveStopInfo?) {
                    response?.base?.list
                }
            }
            // The stop request is sent only for a non-null roomId, with room_id as a post
            // parameter, and runs asynchronously.
            val httpRequest = ModelRequest(
                1,
                HttpConstant.Personal.STOP_LIVE,
                listener
            )
            httpRequest.addPostParameter("room_id", roomId)
            HttpClient.executeAsync(httpRequest)
        }

        // Runs whether or not roomId was null and does not wait for the stop request; it goes to
        // the UI thread because it shows a toast and starts an activity.
        ThreadUtils.runOnUiThread { showToastAndClose(toastMsg, activity) }
    }

    fun loadSelectType() {
        // Falls back to "" when no type was ever saved, which makes loadSelection clear every
        // field.
        selectType =
            PreferenceManagerLite.getStringPrefWithDefault(selectTypeKey, "")
        loadSelection(selectType)
    }

    fun isLiveEntered(): Boolean {
        // Reads false until setLiveEntered has stored a value.
        return PreferenceManagerLite.getBooleanPref(liveEnterKey, false)
    }

    /**
     * 请求是否显示个性巨星
     */
    fun requestPersonalShow() {
        val listener = object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                json?.let {
                    // errno is compared as text, so a numeric 0 in the JSON also matches through
                    // optString.
                    if (TextUtils.equals(json.optString("errno"), "0")) {
                        val dataJson = json.optJSONObject("data")
                        dataJson?.let {
                            // A missing show_personal stores false, while a failed request or
                            // non-zero errno leaves the stored flag unchanged.
                            setLiveEntered(dataJson.optBoolean("show_personal", false))
                        }
                    }
                }

            }

            override fun onFailure(
                e: HttpError?,
                errno: Int,
                msg: String?,
                jsonObject: JSONObject?
            ) {
            }
        }
        val httpRequest = JsonRequest(0, HttpConstant.Personal.SHOW_PERSONAL, listener)
        HttpClient.executeAsync(httpRequest)
    }

    /**
     * 加载选中的权益
     */
    fun loadSelectTopic(select: String) {
        // Only selectTopic changes here, and the name and background fields keep their current
        // values.
        if (TextUtils.isEmpty(select)) {
            selectTopic = ""
            return
        }
        selectTopic =
            PreferenceManagerLite.getStringPrefWithDefault(selectTopicKey + select, "")
    }

    /**
     * 加载选中权益或者标题的信息、和背景或者展示信息
     * @param select 传入的为选中的类型
     */
    fun loadSelection(select: String) {
        // An empty type clears all five fields instead of reading keys made from a bare prefix;
        // selectType and selectTitle are left alone.
        if (TextUtils.isEmpty(select)) {
            selectTopic = ""
            selectName = ""
            selectBackgroundId = ""
            selectBackgroundUrl = ""
            selectBackgroundVideo = ""
        } else {
            // Each read returns "" when nothing was stored for this type.
            selectTopic =
                PreferenceManagerLite.getStringPrefWithDefault(
                    selectTopicKey + select,
                    ""
                )
            selectName =
                PreferenceManagerLite.getStringPrefWithDefault(
                    selectNameKey + select,
                    ""
                )
            selectBackgroundId =
                PreferenceManagerLite.getStringPrefWithDefault(
                    selectBackgroundIdKey + select,
                    ""
                )
            selectBackgroundUrl =
                PreferenceManagerLite.getStringPrefWithDefault(
                    selectBackgroundUrlKey + select,
                    ""
                )
            selectBackgroundVideo =
                PreferenceManagerLite.getStringPrefWithDefault(
                    selectBackgroundVideoKey + select,
                    ""
                )
        }
    }

    /**
     * 保存最近的选中状态
     */
    fun saveSelection() {
        // Without a type nothing is written, so the previously saved type and its values stay.
        if (TextUtils.isEmpty(selectType)) {
            return
        }

        // 保存选中状态
        PreferenceManagerLite.putStringPref(selectTypeKey, selectType)

        // 保存选中权益的具体信息
        PreferenceManagerLite.putStringPref(selectTopicKey + selectType, selectTopic)
        // Empty values are written too, replacing whatever this type held before with "".
        PreferenceManagerLite.putStringPref(selectNameKey + selectType, selectName)
        PreferenceManagerLite.putStringPref(
            selectBackgroundIdKey + selectType,
            selectBackgroundId
        )
        PreferenceManagerLite.putStringPref(
            selectBackgroundUrlKey + selectType,
            selectBackgroundUrl
        )
        PreferenceManagerLite.putStringPref(
            selectBackgroundVideoKey + selectType,
            selectBackgroundVideo
        )
    }

    /**
     * Clears the in-memory selection; what saveSelection stored stays and loadSelectType reads it
     * back.
     */
    fun reset() {
        // After this, saveSelection returns early until selectType is set again.
        selectType = ""
        selectTitle = ""
        loadSelection("")
    }

    fun setLiveEntered(isShow: Boolean) {
        // requestPersonalShow calls this with the server flag, and isLiveEntered reads it back.
        PreferenceManagerLite.putBooleanPref(liveEnterKey, isShow)
    }

}
