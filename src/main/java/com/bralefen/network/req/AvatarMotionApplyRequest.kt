/*
 * Sends a GET request to the avatar motion apply endpoint with the avatar and MP4 URLs as query
 * parameters, dispatching it asynchronously so the outcome reaches the caller only through
 * listener.
 */
package com.bralefen.network.req

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean

object AvatarMotionApplyRequest {
    fun applyAvatarMotion(avatarUrl :String, mp4Url :String, listener: ModelRequestListener<BaseBean>) {
        // 0: GET 请求
        val request = ModelRequest(0, HttpConstant.Login.AVATAR_MOTION_APPLY, listener)
        request.addGetParameter("avatar_url", avatarUrl)
        request.addGetParameter("mp4_url", mp4Url)
        HttpClient.executeAsync(request)
    }
}
