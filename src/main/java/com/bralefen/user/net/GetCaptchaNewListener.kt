/*
 * Turns a captcha request's result into a UserBean posted on the event bus. On success the captcha
 * string is read from the reply's JSON data. On failure the bean holds the errno and the message
 * from getErrorMsg, after handleErrno has run.
 */
package com.bralefen.user.net

import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.bean.UserBean
import com.lidroid.xutils.BaseBean

import org.json.JSONException
import org.json.JSONObject

class GetCaptchaNewListener : ModelRequestListener<BaseBean> {
    override fun onAsyncResponse(response: BaseBean?) {
        // A null response posts nothing.
        if (response != null) {
            try {
                //获取验证码成功
                val bean = UserBean(16)
                bean.errno = response.errno
                // If data is not valid JSON, the JSONException is caught below and no bean is
                // posted. A missing "captcha" key gives an empty string.
                val jsonObject = JSONObject(response.data)
                bean.captcha = jsonObject.optString("captcha")
                EventBusManager.getInstance().eventBus.post(bean)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    override fun onResponse(response: BaseBean?) {

    }

    /**
     * handleErrno runs before the message is mapped and the bean is posted.
     */
    override fun onFailure(e: HttpError, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        val errorMsg = UserNetHelper.getErrorMsg(errno, msg)
        val bean = UserBean(16)
        bean.errno = errno
        bean.errmsg = errorMsg
        EventBusManager.getInstance().eventBus.post(bean)
    }
}
