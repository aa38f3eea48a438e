/*
 * Forwards a mobile verification result without changing user state: a non-null response posts
 * UserBean(37) with its errno on exEventBus, and a failure posts the same code with errno and the
 * mapped message.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class VerifyMobileListener : ModelRequestListener<BaseBean> {

    override fun onAsyncResponse(response: BaseBean?) {
        if (response != null) {
            val bean = UserBean(37)
            bean.errno = response.errno
            EventBusManager.getInstance().exEventBus.post(bean)
        }
    }

    override fun onResponse(response: BaseBean?) {
    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        val errMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(37)
        bean.errno = errno
        bean.errmsg = errMsg
        EventBusManager.getInstance().exEventBus.post(bean)
    }

}
