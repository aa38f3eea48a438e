/*
 * Applies a successful mobile login to the locally held user state and broadcasts the outcome.
 * onAsyncResponse writes the returned AuchorMeBean into the router and UserUtils, saves a login
 * record, then posts a UserBean and a finder login event. onFailure posts a UserBean with the same
 * code 15 carrying errno and a mapped message, so subscribers separate success from failure by
 * errno rather than by code. Both paths post on eventBus, not exEventBus.
 */
package com.bralefen.user.net

import com.bralefen.apmlibrary.ReportManager
import com.bralefen.bean.AuchorMeBean
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.finder.event.RegisterLoginRequestType
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.router.UserRouterWrapper
import com.bralefen.user.LoginUserRecordManager
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean

/**
 * 登录接口返回后的监听器
 */
class LoginResponseListener(private val params: UserRequestLoginParams) : ModelRequestListener<AuchorMeBean> {

    override fun onAsyncResponse(response: AuchorMeBean?) {
        if (response != null) {
            // Clearing runs before updateUser, so the response is written onto cleared login info;
            // loginType 1 triggers it whatever isCleanLoginInfo holds, and also sets isSubstitute
            // below.
            if (params.loginType == 1 || params.isCleanLoginInfo) {
                UserRouterWrapper.getRouter()?.clearLoginInfo()
            }
            UserRouterWrapper.getRouter()?.updateUser(response)
            UserUtils.setIsNew(response.isnew)
            UserUtils.setNewbie(response.newbiew)
            UserUtils.setHasPassword(true)
            // Source is fixed to "mobile" here, and sendLoginEvent below reads it back through
            // UserUtils.getSource().
            UserUtils.setSource("mobile")
            UserUtils.setAddTime(response.addtime)
            UserUtils.setRid(params.mobile)
            // The record pairs the request's mbcode and mobile with the avatar taken from the
            // response.
            LoginUserRecordManager.getInstance().saveRecord(params.mbcode, params.mobile, response.avatar)
            UserUtils.setHasMb(true)
            UserNetHelper.resetActiveState()

            val isSubstitute = params.loginType == 1
            // onLoginSuccess runs after every UserUtils setter above, so its handlers see the
            // fields already stored.
            UserRouterWrapper.getRouter()?.onLoginSuccess(response, "mobile", isSubstitute)

            val bean = UserBean(15)
            bean.anchorBean = response
            bean.errno = response.errno
            EventBusManager.getInstance().eventBus.post(bean)
            FinderEventsManager.sendLoginEvent(RegisterLoginRequestType.UserLogin, UserUtils.getSource(), response.isnew)
        }
    }

    override fun onResponse(response: AuchorMeBean?) {
    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: AuchorMeBean?) {
        UserNetHelper.handleErrno(errno)
        val errMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(15)
        bean.errno = errno
        bean.errmsg = errMsg
        // Only errno 1105 passes the response data on to subscribers; for any other code bean.data
        // is not set.
        if (errno == 1105) {
            bean.data = response?.data
        }
        EventBusManager.getInstance().eventBus.post(bean)
        val type = RegisterLoginRequestType.UserLogin
        FinderEventsManager.sendLoginFailEvent(type, "mobile", errMsg, errno)
        try {
            val tags = hashMapOf<String, String>()
            // The report tags mirror the finder fail event: request type, the fixed channel, the
            // mapped message and errno as text.
            tags["type"] = type.javaClass.simpleName
            tags["channel"] = "mobile"
            tags["errMsg"] = errMsg
            tags["errno"] = errno.toString()
            ReportManager.report("login_fail", tags)
        } catch (e: Exception) {
        }
    }

}
