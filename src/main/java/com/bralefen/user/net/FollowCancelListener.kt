/*
 * Reports the result of cancelling the follow of one user. Success marks that user as not followed
 * in the router and posts a UserBean carrying the userId. Failure posts the errno and the mapped
 * message and leaves the router's follow state as it was.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.router.UserRouterWrapper
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

class FollowCancelListener(private val userId: String): ModelRequestListener<BaseBean> {
    /**
     * Runs even for a null response. The router update comes before the post, so subscribers
     * already see the new state, and errno is left unset.
     */
    override fun onAsyncResponse(response: BaseBean?) {
        val bean = UserBean(4)
        bean.mUserId = userId
        UserRouterWrapper.getRouter()?.setFollowed(userId, false)
        EventBusManager.getInstance().eventBus.post(bean)
    }

    override fun onResponse(response: BaseBean?) {

    }

    /**
     * No router call here, so a failed cancel keeps the user marked as followed.
     */
    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        val errorMsg = UserNetHelper.getErrorMsg(errno, msg)

        val bean = UserBean(4)
        bean.mUserId = userId
        bean.errno = errno
        bean.errmsg = errorMsg
        EventBusManager.getInstance().eventBus.post(bean)
    }
}
