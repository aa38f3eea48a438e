package com.bralefen.user.net

import android.text.TextUtils
import com.bralefen.R
import com.bralefen.account.AccountManager
import com.bralefen.bean.AuchorMeBean
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

/**
 * The user requests that many screens share (follow, unfollow) and the handling of the errors
 * that the user requests answer with. A follow posts UserBean type 3 (with mUserId, errno and
 * errmsg) on the event bus; an unfollow's answer goes to FollowCancelListener, which posts type 4.
 * Then the answer goes to the caller's listener.
 */
class UserNetHelper {

    companion object {

        /** errno of an answer to a request whose token the server no longer accepts. */
        const val ERRNO_TOKEN_INVALID = 1104

        const val TYPE_FOLLOW = 3
        const val TYPE_UNFOLLOW = 4

        /**
         * Acts on the errnos that concern the account rather than the request: a token the server
         * no longer accepts signs the user out.
         */
        @JvmStatic
        fun handleErrno(errno: Int) {
            if (errno == ERRNO_TOKEN_INVALID) {
                AccountManager.getInstance().logout()
            }
        }

        @JvmStatic
        fun handleErrorCode(errno: Int) = handleErrno(errno)

        /** The text to show for a failed request: the server's message, else a generic one. */
        @JvmStatic
        fun getErrorMsg(errno: Int, msg: String?): String {
            if (!TextUtils.isEmpty(msg)) return msg!!
            val context = AppEnvLite.getContext()
            return context?.getString(R.string.network_error) ?: ""
        }

        @JvmStatic
        fun getErrorMessage(errno: Int, msg: String?): String = getErrorMsg(errno, msg)

        /**
         * Forgets the activation that the account still owed (the "active_state" mark in the
         * account's preferences): a login or activation that succeeded settles it.
         */
        @JvmStatic
        fun resetActiveState() {
            UserUtilsLite.accountPrefs()?.edit()?.remove(KEY_ACTIVE_STATE)?.apply()
        }

        const val KEY_ACTIVE_STATE = "active_state"

        /**
         * Drops the nearby page's stored default tab; NearbyDefaultTabJsonListener calls it before it
         * stores the tab of the server's answer.
         */
        @JvmStatic
        fun clearNearbyDefaultTab() = UserUtils.setNearbyDefaultTab(null)

        /** Follows uid (from the live room liveId, the screen named by from). */
        @JvmStatic
        @JvmOverloads
        fun followUser(uid: String?, liveId: String?, from: String? = null,
                       listener: ModelRequestListener<in UserBean>? = null) {
            send(HttpConstant.USER.FOLLOW, TYPE_FOLLOW, uid, liveId, from, listener)
        }

        @JvmStatic
        @JvmOverloads
        fun follow(uid: String?, liveId: String?, from: String? = null,
                   listener: ModelRequestListener<in UserBean>? = null) {
            followUser(uid, liveId, from, listener)
        }

        @JvmStatic
        @JvmOverloads
        fun unfollow(uid: String?, listener: ModelRequestListener<in UserBean>? = null) {
            send(HttpConstant.USER.UNFOLLOW, TYPE_UNFOLLOW, uid, null, null, listener, FollowCancelListener(uid ?: ""))
        }

        /**
         * Whether the signed-in user follows each of uids (comma-joined): the users' info with their
         * follow state (needFollowed), as uid to followed. Null when the request fails; users that
         * the answer leaves out are not in the map.
         */
        suspend fun fetchFollowStates(uids: String): Map<String, Boolean>? = suspendCancellableCoroutine { cont ->
            val request = JsonRequest(HttpConstant.USER.BATCH_USER_INFO, object : JsonRequestListener {
                override fun onResponse(jsonObject: JSONObject?) {
                    val users = jsonObject?.optJSONArray("data")
                    val states = mutableMapOf<String, Boolean>()
                    for (i in 0 until (users?.length() ?: 0)) {
                        val user = users!!.optJSONObject(i) ?: continue
                        val uid = user.optString("uid")
                        if (uid.isNotEmpty()) states[uid] = user.optBoolean("followed")
                    }
                    if (cont.isActive) cont.resume(states)
                }

                override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                    if (cont.isActive) cont.resume(null)
                }
            })
            request.addGetParameter("uids", uids)
            request.addGetParameter("needFollowed", "1")
            HttpClient.executeAsync(request)
        }

        /**
         * Whether the signed-in user follows each of uids (comma-joined): the answer's data holds
         * "users", uid to followed.
         */
        @JvmStatic
        fun checkFollowStatus(uids: String?, listener: ModelRequestListener<BaseBean>?) {
            val request = ModelRequest<BaseBean>(HttpConstant.USER.CHECK_FOLLOW_STATUS, listener)
            request.addGetParameter("uids", uids ?: "")
            HttpClient.executeAsync(request)
        }

        /**
         * Sends a verification code to [mobile] for the step [type] ("bind"); [captcha] is the
         * image code when the server asked for one. The answer goes to [listener], or posts
         * UserBean type 30 through GetMobileCodeNewListener.
         */
        @JvmStatic
        fun requestMobileCode(mobile: String, type: String, captcha: String, regionName: String?, region: String?,
                              listener: ModelRequestListener<BaseBean>?) {
            val request = ModelRequest<BaseBean>(HttpRequest.METHOD_POST, HttpConstant.Login.MOBILE_CODE,
                listener ?: GetMobileCodeNewListener(captcha))
            request.setModelClass(BaseBean::class.java)
            request.addPostParameter("mobile", mobile)
            request.addPostParameter("type", type)
            request.addPostParameter("captcha", captcha)
            request.addPostParameter("region_name", regionName ?: "")
            request.addPostParameter("region", region ?: "")
            HttpClient.executeAsync(request)
        }

        /** Asks for a new image code for [mobile]; posts UserBean type 16 with its address by default. */
        @JvmStatic
        fun requestImageCaptcha(mobile: String, regionName: String?, region: String?, listener: ModelRequestListener<BaseBean>?) {
            val request = ModelRequest<BaseBean>(HttpRequest.METHOD_POST, HttpConstant.Login.IMAGE_CAPTCHA,
                listener ?: GetCaptchaNewListener())
            request.setModelClass(BaseBean::class.java)
            request.addPostParameter("mobile", mobile)
            request.addPostParameter("region_name", regionName ?: "")
            request.addPostParameter("region", region ?: "")
            HttpClient.executeAsync(request)
        }

        /**
         * Binds [mobile] to the signed-in account with the code it received; by default
         * ChangeMobileListener stores the region and number and posts UserBean type 23.
         */
        @JvmStatic
        fun bindMobile(mobile: String, type: String, code: String, password: String?, rid: String?, regionName: String?,
                       region: String?, listener: ModelRequestListener<BaseBean>?) {
            val request = ModelRequest<BaseBean>(HttpRequest.METHOD_POST, HttpConstant.Login.BIND_MOBILE,
                listener ?: ChangeMobileListener(region ?: "", mobile))
            request.setModelClass(BaseBean::class.java)
            request.addPostParameter("mobile", mobile)
            request.addPostParameter("type", type)
            request.addPostParameter("code", code)
            if (!password.isNullOrEmpty()) request.addPostParameter("password", password)
            if (!rid.isNullOrEmpty()) request.addPostParameter("rid", rid)
            request.addPostParameter("region_name", regionName ?: "")
            request.addPostParameter("region", region ?: "")
            HttpClient.executeAsync(request)
        }

        /**
         * Binds [mobile] to the account that a third-party sign-in ([source], its [sessionToken]
         * and [authCode]) is creating; by default ActiveBindPhoneListener signs the user in and
         * posts UserBean type 38.
         */
        @JvmStatic
        fun bindThirdPartyMobile(source: String?, sessionToken: String?, authCode: String?, type: String, mobile: String,
                                 code: String, regionName: String?, region: String?,
                                 listener: ModelRequestListener<AuchorMeBean>?) {
            val request = ModelRequest<AuchorMeBean>(HttpRequest.METHOD_POST, HttpConstant.Login.BIND_THIRD_PARTY_MOBILE,
                listener ?: ActiveBindPhoneListener(source ?: "", region ?: "", mobile))
            request.setModelClass(AuchorMeBean::class.java)
            request.addPostParameter("source", source ?: "")
            request.addPostParameter("session_token", sessionToken ?: "")
            request.addPostParameter("auth_code", authCode ?: "")
            request.addPostParameter("type", type)
            request.addPostParameter("mobile", mobile)
            request.addPostParameter("code", code)
            request.addPostParameter("region_name", regionName ?: "")
            request.addPostParameter("region", region ?: "")
            HttpClient.executeAsync(request)
        }

        /**
         * Stores the user's options on the server: the map goes out as the JSON object "profiles"
         * of a profile update, e.g. profiles={"invisible":"Y"}. The answer is not awaited.
         */
        @JvmStatic
        fun updateUserOptions(options: Map<String, String>) {
            val request = ModelRequest<BaseBean>(1, HttpConstant.Login.UPDATE_PROFILES,
                object : ModelRequestListener<BaseBean> {
                    override fun onAsyncResponse(response: BaseBean?) {}
                    override fun onResponse(response: BaseBean?) {}
                    override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                        handleErrno(errno)
                    }
                })
            request.addPostParameter("profiles", org.json.JSONObject(options).toString())
            HttpClient.executeAsync(request)
        }

        /**
         * Sends profile fields as one json (profiles={"location":"...","birthday":"..."}); the
         * stored fields follow the sent json once the server takes it (ModifyUserListener, which
         * also posts UserBean type 6), then [listener] hears the answer.
         */
        @JvmStatic
        fun modifyUserInfo(profiles: String, listener: ModelRequestListener<BaseBean>?) {
            val stored = ModifyUserListener(profiles)
            val request = ModelRequest<BaseBean>(HttpRequest.METHOD_POST, HttpConstant.Login.UPDATE_PROFILES,
                object : ModelRequestListener<BaseBean> {
                    override fun onAsyncResponse(response: BaseBean?) {
                        stored.onAsyncResponse(response)
                        listener?.onAsyncResponse(response)
                    }

                    override fun onResponse(response: BaseBean?) {
                        listener?.onResponse(response)
                    }

                    override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
                        stored.onFailure(e, errno, msg ?: "", response)
                        listener?.onFailure(e, errno, msg, response)
                    }
                })
            request.setModelClass(BaseBean::class.java)
            request.addPostParameter("profiles", profiles)
            HttpClient.executeAsync(request)
        }

        /** Reports a user: the uid goes to the endpoint that the report dialog posts to. */
        @JvmStatic
        fun report(uid: String?, listener: ModelRequestListener<BaseBean>?) {
            val request = ModelRequest<BaseBean>(HttpRequest.METHOD_POST, HttpConstant.Other.REPORT_PROBLEMS, listener)
            request.setModelClass(BaseBean::class.java)
            request.addPostParameter("uid", uid ?: "")
            HttpClient.executeAsync(request)
        }

        private fun send(url: String, type: Int, uid: String?, liveId: String?, from: String?,
                         listener: ModelRequestListener<in UserBean>?, answer: ModelRequestListener<BaseBean>? = null) {
            val request = ModelRequest<BaseBean>(HttpRequest.METHOD_POST, url,
                    object : ModelRequestListener<BaseBean> {
                        override fun onAsyncResponse(bean: BaseBean?) {
                            val event = event(type, uid, bean?.errno ?: 0, bean?.errmsg, bean?.data)
                            if (answer != null) answer.onAsyncResponse(bean) else EventBusManager.getInstance().eventBus.post(event)
                            listener?.onAsyncResponse(event)
                        }

                        override fun onResponse(bean: BaseBean?) {
                            listener?.onResponse(event(type, uid, 0, bean?.errmsg, bean?.data))
                        }

                        override fun onFailure(e: HttpError?, errno: Int, msg: String?, bean: BaseBean?) {
                            val event = event(type, uid, errno, getErrorMsg(errno, msg), bean?.data)
                            if (answer != null) {
                                answer.onFailure(e ?: HttpError(msg, errno), errno, msg ?: "", bean)
                            } else {
                                handleErrno(errno)
                                EventBusManager.getInstance().eventBus.post(event)
                            }
                            listener?.onFailure(e, errno, event.errmsg, event)
                        }
                    })
            request.setModelClass(BaseBean::class.java)
            request.addPostParameter("uid", uid ?: "")
            if (!TextUtils.isEmpty(liveId)) request.addPostParameter("liveid", liveId)
            if (!TextUtils.isEmpty(from)) request.addPostParameter("from", from)
            HttpClient.executeAsync(request)
        }

        private fun event(type: Int, uid: String?, errno: Int, errmsg: String?, data: String?): UserBean {
            val event = UserBean(type)
            event.mUserId = uid
            event.errno = errno
            event.errmsg = errmsg
            event.data = data
            event.mShowToast = true
            return event
        }
    }
}
