/*
 * Handles the reply to an active-bind request by turning it into shared user state and
 * notifications. A non-null reply first goes to the router's updateUser. UserUtils then gets the
 * source, any non-empty region and code, and either the rid or hasmb. Next the router's
 * onLoginSuccess runs, a UserBean holding the reply is posted on the event bus, and a login event
 * is sent. A failure goes first to UserNetHelper.handleErrno, then produces a UserBean with the
 * error number and message, a login-fail event and a "login_fail" report.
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
import com.bralefen.userhelper.R
import com.bralefen.utils.StringUtilsLite

/**
 * source decides the rid/hasmb branch, region and code are stored only when non-empty, and rid is
 * stored only when source is "mobile".
 */
class ActiveBindListener(private val source: String,
                         private val region: String,
                         private val code: String,
                         private val rid: String) : ModelRequestListener<AuchorMeBean> {
    /**
     * A null response does nothing: no state is written, no bean is posted and no event is sent.
     */
    override fun onAsyncResponse(response: AuchorMeBean?) {
        if (response != null) {
            UserRouterWrapper.getRouter()?.updateUser(response)
            UserUtils.setSource(source)
            // An empty region or code leaves the value already in UserUtils in place instead of
            // clearing it.
            if (!TextUtils.isEmpty(region))
                UserUtils.getInstance().mbRegion = region
            if (!TextUtils.isEmpty(code))
                UserUtils.getInstance().mbCode = code
            // Exactly one of the two is stored. For "mobile" the rid is saved and the reply's
            // hasmb is ignored; any other source stores hasmb and leaves rid alone.
            if ("mobile" == source)
                UserUtils.setRid(rid)
            else
                UserUtils.setHasMb(response.hasmb)
            // Runs after UserUtils holds the new source, region, code and rid or hasmb, so
            // onLoginSuccess sees them; the third argument is always false here.
            UserRouterWrapper.getRouter()?.onLoginSuccess(response, source, false)

            // Built with the same constructor argument as the failure bean, so one subscriber type
            // receives both outcomes.
            val bean = UserBean(38)
            bean.anchorBean = response
            bean.errno = response.errno
            EventBusManager.getInstance().eventBus.post(bean)

            val type = RegisterLoginRequestType.ActiveBind
            // Channel and the new-user flag come from UserUtils, not from the response.
            FinderEventsManager.sendLoginEvent(type, UserUtils.getChannel(), UserUtils.isNew())
        }
    }

    override fun onResponse(response: AuchorMeBean?) {

    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: AuchorMeBean?) {
        UserNetHelper.handleErrno(errno)
        val bean = UserBean(38)
        val s: String
        // An errno of -1 swaps the server message for the R.string.l resource; any other errno
        // keeps msg as given, and the chosen text feeds the bean, the fail event and the report.
        if (errno == -1) {
            s = StringUtilsLite.getString(R.string.l)
        } else {
            s = msg
        }
        bean.errno = errno
        bean.errmsg = s
        EventBusManager.getInstance().eventBus.post(bean)

        val type = RegisterLoginRequestType.ActiveBind
        FinderEventsManager.sendLoginFailEvent(type, UserUtils.getChannel(), s, errno)
        // The empty catch stops any exception from building or sending the report from leaving
        // onFailure, which has already posted the bean and sent the fail event.
        try {
            val map: MutableMap<String, Any?> = HashMap()
            // Records the simple name of type's runtime class, not a string form of the value.
            map["type"] = type::class.java.simpleName
            map["channel"] = UserUtils.getChannel()
            map["errMsg"] = s
            map["errno"] = errno.toString()
            ReportManager.report("login_fail", map)
        } catch (e: Exception) {
        }
    }
}
