/*
 * Reports whether one user is followed by posting a UserBean on the event bus. The followed flag
 * is read from the reply's "users" JSON object, keyed by the queried userId, and carried in a new
 * AuchorMeBean. A failure posts the errno and the raw message with the same userId.
 */
package com.bralefen.user.net

import com.bralefen.bean.AuchorMeBean
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

import org.json.JSONObject

class CheckIsFollowedListener(private val userId:String): ModelRequestListener<BaseBean> {
    /**
     * Runs even for a null response; the flag then simply stays false.
     */
    override fun onAsyncResponse(response: BaseBean?) {
        val responseString = response?.data
        var isFollowed = false

        // A missing "users" object, or a userId that is absent or that getBoolean cannot read, is
        // caught and leaves isFollowed false. The bean is still posted.
        try {
            val result = JSONObject(responseString)
            val userString = result.getJSONObject("users")
            isFollowed = userString.getBoolean(userId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The flag travels in a new AuchorMeBean, not in the response, and the queried userId is
        // set on mUserId.
        val bean = UserBean(33)
        val anchorBean = AuchorMeBean()
        bean.mUserId = userId
        anchorBean.followed = isFollowed
        bean.anchorBean = anchorBean
        EventBusManager.getInstance().eventBus.post(bean)

    }

    override fun onResponse(response: BaseBean?) {

    }

    /**
     * Failure passes msg through unchanged, without getErrorMsg, and sets no anchorBean.
     */
    override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        val bean = UserBean(33)
        bean.mUserId = userId
        bean.errno = errno
        bean.errmsg = msg
        EventBusManager.getInstance().eventBus.post(bean)
    }
}
