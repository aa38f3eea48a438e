/*
 * Reports the outcome of a mobile-code request as a UserBean on the event bus. Success carries
 * only the reply's errno; failure adds the message from getErrorMsg after handleErrno has run.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class GetMobileCodeListener : ModelRequestListener<BaseBean> {

    override fun onAsyncResponse(response: BaseBean?) {
        // A null response posts nothing.
        if (response != null) {
            val bean = UserBean(5)
            bean.errno = response.errno
            EventBusManager.getInstance().eventBus.post(bean)
        }
    }

    override fun onResponse(response: BaseBean?) {

    }

    /**
     * Uses the same constructor argument as the success bean, so one subscriber gets both
     * outcomes.
     */
    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        val errorMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(5)
        bean.errno = errno
        bean.errmsg = errorMsg
        EventBusManager.getInstance().eventBus.post(bean)
    }
}
