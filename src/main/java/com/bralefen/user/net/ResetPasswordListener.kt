/*
 * Handles a password reset result. On success it marks the user as having a password and posts
 * UserBean(17) on exEventBus with the response errno; on failure it posts the same code with errno
 * and the mapped message. Only type 2 reads token and sign from response.data.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

class ResetPasswordListener(private val type: Int) : ModelRequestListener<BaseBean> {

    override fun onAsyncResponse(response: BaseBean?) {
        if (response != null) {
            // Parse errors are swallowed; setHasPassword(true) and the event still follow.
            try {
                // For any other type response.data is not parsed, and the stored token and sign
                // are left as they are.
                if (type == 2) {
                    val data = JSONObject(response.data)
                    if (data.has("token")) {
                        UserUtilsLite.setToken(data.optString("token"))
                    }
                    if (data.has("sign")) {
                        UserUtilsLite.setSign(data.optString("sign"))
                    }
                }
            } catch (e: Exception) {
            }
            UserUtils.setHasPassword(true)
            val bean = UserBean(17)
            bean.errno = response.errno
            EventBusManager.getInstance().exEventBus.post(bean)
        }
    }

    override fun onResponse(response: BaseBean?) {
    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        // handleErrno runs before the bean is built, so any effect it has comes before subscribers
        // see the failure.
        UserNetHelper.handleErrno(errno)
        val errMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(17)
        bean.errno = errno
        bean.errmsg = errMsg
        EventBusManager.getInstance().exEventBus.post(bean)
    }

}
