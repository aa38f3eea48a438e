/*
 * Passes the result of a change-mobile request to the event bus as a UserBean. On a non-null reply
 * it first stores any non-empty region and code in UserUtils, then posts the bean with the reply's
 * errno, so subscribers can read the new values. On failure it runs handleErrno, then posts the
 * errno and the message from getErrorMsg; UserUtils is left untouched.
 */
package com.bralefen.user.net

import android.text.TextUtils
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class ChangeMobileListener(
        private val region: String,
        private val code: String) : ModelRequestListener<BaseBean> {
    override fun onAsyncResponse(response: BaseBean?) {
        // A null response posts nothing and stores nothing.
        if (response != null) {
            val bean = UserBean(23)
            bean.errno = response.errno
            // Region and code are written only on success. An empty value keeps the previously
            // stored one.
            if (!TextUtils.isEmpty(region))
                UserUtils.getInstance().mbRegion = region
            if (!TextUtils.isEmpty(code))
                UserUtils.getInstance().mbCode = code
            EventBusManager.getInstance().eventBus.post(bean)
        }
    }

    override fun onResponse(response: BaseBean?) {

    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)

        val errorMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(23)
        bean.errno = errno
        bean.errmsg = errorMsg
        EventBusManager.getInstance().eventBus.post(bean)
    }
}
