/*
 * Reports the result of setting a password. Success marks the user as having a password and posts
 * UserBean(18) with the response errno on exEventBus; failure posts the same code with errno and
 * the mapped message. A null response on the success path posts nothing.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class SetPasswordListener : ModelRequestListener<BaseBean> {

    override fun onAsyncResponse(response: BaseBean?) {
        if (response != null) {
            // setHasPassword(true) is set before the event is posted, so subscribers see it already applied.
            UserUtils.setHasPassword(true)
            val bean = UserBean(18)
            bean.errno = response.errno
            EventBusManager.getInstance().exEventBus.post(bean)
        }
    }

    override fun onResponse(response: BaseBean?) {
    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        // getErrorMsg receives both errno and the server msg, so the posted text can differ from
        // msg.
        val errMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(18)
        bean.errno = errno
        bean.errmsg = errMsg
        EventBusManager.getInstance().exEventBus.post(bean)
    }

}
