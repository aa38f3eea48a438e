/*
 * Applies a successful mobile registration to local user state in parallel with the login
 * listener, but posts UserBean(14). onAsyncResponse updates the router and UserUtils from the
 * response and request params, saves a login record, copies non-empty mbregion and mbcode onto the
 * UserUtils instance, calls onLoginSuccess, then posts the bean on eventBus and sends a finder
 * event. Unlike login, it sets neither hasPassword nor addTime. onFailure posts code 14 with errno
 * and the mapped message, attaches response data only for errno 1105, and reports login_fail
 * tagged with the UserRegister type.
 */
package com.bralefen.user.net

import android.text.TextUtils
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
 * 注册接口返回后的监听器
 */
class RegisterResponseListener(val params: UserRequestRegisterParams) : ModelRequestListener<AuchorMeBean> {

    override fun onAsyncResponse(response: AuchorMeBean?) {
        if (response != null) {
            // registerType 1 clears login info before updateUser and also marks the onLoginSuccess
            // call below as substitute.
            if (params.registerType == 1 || params.isCleanLoginInfo) {
                UserRouterWrapper.getRouter()?.clearLoginInfo()
            }
            UserRouterWrapper.getRouter()?.updateUser(response)
            UserUtils.setIsNew(response.isnew)
            UserUtils.setNewbie(response.newbiew)
            UserUtils.setSource("mobile")
            UserUtils.setRid(params.mobile)
            LoginUserRecordManager.getInstance().saveRecord(params.mbcode, params.mobile, response.avatar)
            UserUtils.setHasMb(true)
            // TextUtils.isEmpty treats null as empty, so a null or empty mbregion or mbcode keeps
            // whatever value was stored before.
            if (!TextUtils.isEmpty(params.mbregion)) {
                UserUtils.getInstance().mbRegion = params.mbregion
            }
            if (!TextUtils.isEmpty(params.mbcode)) {
                UserUtils.getInstance().mbCode = params.mbcode
            }

            val isSubstitute = params.registerType == 1
            // All local fields are written before onLoginSuccess and the event, so both observe
            // the registered user.
            UserRouterWrapper.getRouter()?.onLoginSuccess(response, "mobile", isSubstitute)

            val bean = UserBean(14)
            bean.anchorBean = response
            bean.errno = response.errno
            EventBusManager.getInstance().eventBus.post(bean)
            // Passes UserUtils.isNew() where the login listener passes response.isnew.
            FinderEventsManager.sendLoginEvent(RegisterLoginRequestType.UserRegister, UserUtils.getSource(), UserUtils.isNew())
        }
    }

    override fun onResponse(response: AuchorMeBean?) {
    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: AuchorMeBean?) {
        UserNetHelper.handleErrno(errno)
        val errMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(14)
        bean.errno = errno
        bean.errmsg = errMsg
        if (errno == 1105) {
            bean.data = response?.data
        }
        EventBusManager.getInstance().eventBus.post(bean)
        val type = RegisterLoginRequestType.UserRegister
        FinderEventsManager.sendLoginFailEvent(type, "mobile", errMsg, errno)
        try {
            val tags = hashMapOf<String, String>()
            tags["type"] = type.javaClass.simpleName
            tags["channel"] = "mobile"
            tags["errMsg"] = errMsg
            tags["errno"] = errno.toString()
            // Registration failures are reported under the same login_fail name as login failures;
            // only the type tag separates them.
            ReportManager.report("login_fail", tags)
        } catch (e: Exception) {
        }
    }

}
