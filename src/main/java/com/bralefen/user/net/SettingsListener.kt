/*
 * Posts UserBean(7) on exEventBus for each settings response; onFailure adds errno but no message.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class SettingsListener : ModelRequestListener<BaseBean> {

    override fun onAsyncResponse(response: BaseBean?) {
        // Posted even when response is null, and errno is not set on this path.
        val bean = UserBean(7)
        EventBusManager.getInstance().exEventBus.post(bean)
    }

    override fun onResponse(response: BaseBean?) {
    }

    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        val bean = UserBean(7)
        bean.errno = errno
        EventBusManager.getInstance().exEventBus.post(bean)
    }

}
