/*
 * Copies avatar URLs into UserUtils once the avatar update succeeds, taking them from the JSON the
 * listener was built with rather than from the response, then posts UserBean(36) with the response
 * errno on exEventBus. onFailure posts the same code with errno and the raw msg.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean
import org.json.JSONException
import org.json.JSONObject

class ModifyUserAvatarListener(private val json: String) : ModelRequestListener<BaseBean> {

    override fun onAsyncResponse(response: BaseBean?) {
        try {
            // Only the four avatar keys present in json are stored; a key that is absent leaves
            // its stored value as it was.
            val jsonObj = JSONObject(json)
            if (jsonObj.has("avatar")) {
                UserUtils.setAvatar(jsonObj.optString("avatar"))
            }
            if (jsonObj.has("avatar_m")) {
                UserUtils.setAvatarM(jsonObj.optString("avatar_m"))
            }
            if (jsonObj.has("avatar_l")) {
                UserUtils.setAvatarL(jsonObj.optString("avatar_l"))
            }
            if (jsonObj.has("avatar_o")) {
                UserUtils.setAvatarO(jsonObj.optString("avatar_o"))
            }

            val bean = UserBean(36)
            bean.errno = response?.errno!!
            EventBusManager.getInstance().exEventBus.post(bean)
        } catch (e: JSONException) {
            // A malformed json also skips the event, since the post sits inside the try block.
            e.printStackTrace()
        }
    }

    override fun onResponse(response: BaseBean?) {
    }

    /**
     * msg is passed on unchanged, not mapped through UserNetHelper.getErrorMsg.
     */
    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        val bean = UserBean(36)
        bean.errno = errno
        bean.errmsg = msg
        EventBusManager.getInstance().exEventBus.post(bean)
    }

}
