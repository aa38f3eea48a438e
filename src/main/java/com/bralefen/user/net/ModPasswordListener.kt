/*
 * After a password change succeeds, stores any token and sign the server returns in data, marks
 * the user as having a password and posts UserBean(19) on exEventBus; failures post the same code
 * with errno and the mapped message.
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

class ModPasswordListener : ModelRequestListener<BaseBean> {

    override fun onAsyncResponse(response: BaseBean?) {
        if (response != null) {
            try {
                // response.data is parsed as a JSON object, and each key is written only when
                // present, so an absent token or sign leaves the stored value unchanged.
                val data = JSONObject(response.data)
                if (data.has("token")) {
                    UserUtilsLite.setToken(data.optString("token"))
                }
                if (data.has("sign")) {
                    UserUtilsLite.setSign(data.optString("sign"))
                }
            } catch (e: Exception) {
            }
            // hasPassword is set true even when response.data cannot be parsed, because the try
            // block ends above.
            UserUtils.setHasPassword(true)
            val bean = UserBean(19)
            bean.errno = response.errno
            EventBusManager.getInstance().exEventBus.post(bean)
        }
    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        val errMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(19)
        bean.errno = errno
        bean.errmsg = errMsg
        EventBusManager.getInstance().exEventBus.post(bean)
    }

    override fun onResponse(response: BaseBean?) {
    }

}
