/*
 * Writes the profile fields of an accepted user update into UserUtils, reading them from the json
 * the listener was constructed with rather than from the response. Each of the ten keys (nickname,
 * signature, astro, birthday, location, gender and four avatar sizes) is stored only when present.
 * It then posts UserBean(6) on exEventBus with the response errno; onFailure posts the same code
 * with errno and msg. ModifyUserByPayListener posts the same code 6.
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

class ModifyUserListener(private val json: String) : ModelRequestListener<BaseBean> {

    override fun onAsyncResponse(response: BaseBean?) {
        try {
            // Keys absent from json leave the stored values untouched, so a partial update changes
            // only the fields it names.
            val jsonObj = JSONObject(json)
            if (jsonObj.has("nickname")) {
                UserUtils.setNickname(jsonObj.optString("nickname"))
            }
            if (jsonObj.has("signature")) {
                UserUtils.setSignature(jsonObj.optString("signature"))
            }
            if (jsonObj.has("astro")) {
                UserUtils.setAstro(jsonObj.optString("astro"))
            }
            if (jsonObj.has("birthday")) {
                UserUtils.setBirthday(jsonObj.optString("birthday"))
            }
            if (jsonObj.has("location")) {
                UserUtils.setLocation(jsonObj.optString("location"))
            }
            if (jsonObj.has("gender")) {
                UserUtils.setGender(jsonObj.optString("gender"))
            }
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

            val bean = UserBean(6)
            bean.errno = response?.errno!!
            EventBusManager.getInstance().exEventBus.post(bean)
        } catch (e: JSONException) {
            // A JSONException here also skips posting the event, since the post is inside the try
            // block.
            e.printStackTrace()
        }
    }

    override fun onResponse(response: BaseBean?) {
    }

    /**
     * msg is passed on unchanged here, not mapped through UserNetHelper.getErrorMsg.
     */
    override fun onFailure(e: HttpError?, errno: Int, msg: String, response: BaseBean?) {
        UserNetHelper.handleErrno(errno)
        val bean = UserBean(6)
        bean.errno = errno
        bean.errmsg = msg
        EventBusManager.getInstance().exEventBus.post(bean)
    }

}
