/*
 * Handles the reply to a user-active request described by UserRequestActiveParams. A non-null
 * reply may first clear stored login info, then updates the router's user and copies the reply's
 * flags and the params' source, region, code and rid into UserUtils. It then calls onLoginSuccess,
 * resets the active state, posts a UserBean and sends a login event. A failure posts the mapped
 * error message, attaches the data for errno 1105, sends a fail event and files a "login_fail"
 * report, using params.source as the channel.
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

class ActiveListener(private val params: UserRequestActiveParams) : ModelRequestListener<AuchorMeBean> {

    override fun onAsyncResponse(response: AuchorMeBean?) {
        if (response != null) {
            // Clearing runs before updateUser, and only when loginType is 1 or isCleanLoginInfo is
            // set; otherwise the existing login info stays.
            if (params.loginType == 1 || params.isCleanLoginInfo) {
                UserRouterWrapper.getRouter()?.clearLoginInfo()
            }
            UserRouterWrapper.getRouter()?.updateUser(response)

            UserUtils.setIsNew(response.isnew)
            UserUtils.setNewbie(response.newbiew)
            UserUtils.setSource(params.source)
            // Empty mbregion or mbcode leaves the stored value unchanged.
            if (!TextUtils.isEmpty(params.mbregion))
                UserUtils.getInstance().mbRegion = params.mbregion
            if (!TextUtils.isEmpty(params.mbcode))
                UserUtils.getInstance().mbCode = params.mbcode
            // Only a "mobile" source stores the rid and saves a login record built from mbcode,
            // rid and the returned avatar. hasmb below is stored for every source.
            if ("mobile" == params.source) {
                UserUtils.setRid(params.rid)
                LoginUserRecordManager.getInstance().saveRecord(params.mbcode, params.rid, response.avatar)
            }
            UserUtils.setHasMb(response.hasmb)
            // The third argument is true only when loginType is 1, the same case that forces the
            // clear above.
            UserRouterWrapper.getRouter()?.onLoginSuccess(response, params.source, params.loginType == 1)

            UserNetHelper.resetActiveState()

            val bean = UserBean(1)
            bean.anchorBean = response
            bean.errno = response.errno
            EventBusManager.getInstance().eventBus.post(bean)

            val type = RegisterLoginRequestType.UserActive
            // Channel and the new-user flag come from the response here, not from UserUtils.
            FinderEventsManager.sendLoginEvent(type, response.source, response.isnew)
        }
    }

    override fun onResponse(response: AuchorMeBean?) {

    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: AuchorMeBean?) {
        UserNetHelper.handleErrno(errno)
        val errorMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(1)
        bean.errno = errno
        bean.errmsg = errorMsg
        // Only errno 1105 carries the response data, and a null response gives null.
        if (errno == 1105) {
            bean.data = response?.data
        }
        EventBusManager.getInstance().eventBus.post(bean)

        val type = RegisterLoginRequestType.UserActive
        // The fail event and the report both use params.source as the channel.
        FinderEventsManager.sendLoginFailEvent(type, params.source, errorMsg, errno)
        try {
            val map: MutableMap<String, Any?> = HashMap()
            map["type"] = type::class.java.simpleName
            map["channel"] = params.source
            map["errMsg"] = errorMsg
            map["errno"] = errno.toString()
            // The report sits in a try with an empty catch, so a failure there never leaves
            // onFailure.
            ReportManager.report("login_fail", map)
        } catch (e: Exception) {
        }
    }
}
