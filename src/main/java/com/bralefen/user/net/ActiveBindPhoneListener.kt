/*
 * Handles the reply to an active-bind-by-phone request. A non-null reply updates the router's user
 * and writes isnew, newbiew, source, hasmb and any non-empty region and code into UserUtils. It
 * then calls onLoginSuccess, resets the active state, posts a UserBean with the reply and sends a
 * login event. A failure turns the error number into a message through UserNetHelper, adds the
 * response data for errno 1105, posts the bean, sends a fail event and files a "login_fail"
 * report.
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
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean

class ActiveBindPhoneListener(
        private val source: String,
        private val region: String,
        private val code: String) : ModelRequestListener<AuchorMeBean> {
    override fun onAsyncResponse(response: AuchorMeBean?) {
        if (response != null) {
            UserRouterWrapper.getRouter()?.updateUser(response)
            // isnew is stored before sendLoginEvent reads UserUtils.isNew(), so the event carries
            // this reply's flag.
            UserUtils.setIsNew(response.isnew)
            UserUtils.setNewbie(response.newbiew)
            UserUtils.setSource(source)
            // Empty region or code keeps the previous stored value.
            if (!TextUtils.isEmpty(region))
                UserUtils.getInstance().mbRegion = region
            if (!TextUtils.isEmpty(code))
                UserUtils.getInstance().mbCode = code
            UserUtils.setHasMb(response.hasmb)
            // Called after every UserUtils write above, with false as the third argument.
            UserRouterWrapper.getRouter()?.onLoginSuccess(response, source, false)

            // Only the success path resets the active state; onFailure leaves it as it was.
            UserNetHelper.resetActiveState()

            val bean = UserBean(38)
            bean.anchorBean = response
            bean.errno = response.errno
            EventBusManager.getInstance().eventBus.post(bean)

            val type = RegisterLoginRequestType.ActiveBind
            FinderEventsManager.sendLoginEvent(type, UserUtils.getChannel(), UserUtils.isNew())
        }
    }

    override fun onResponse(response: AuchorMeBean?) {

    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: AuchorMeBean?) {
        UserNetHelper.handleErrno(errno)
        val errorMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(38)
        bean.errno = errno
        bean.errmsg = errorMsg
        // Only errno 1105 forwards the response data. The safe call makes a null response give
        // null data.
        if (errno == 1105) {
            bean.data = response?.data
        }
        EventBusManager.getInstance().eventBus.post(bean)

        val type = RegisterLoginRequestType.ActiveBind
        FinderEventsManager.sendLoginFailEvent(type, UserUtils.getChannel(), errorMsg, errno)
        // The empty catch keeps any error from the report out of the caller; the bean and the fail
        // event have already gone out.
        try {
            val map: MutableMap<String, Any?> = HashMap()
            map["type"] = type::class.java.simpleName
            map["channel"] = UserUtils.getChannel()
            map["errMsg"] = errorMsg
            map["errno"] = errno.toString()
            ReportManager.report("login_fail", map)
        } catch (e: Exception) {
        }
    }
}
