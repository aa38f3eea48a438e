/*
 * Posts uid and isAuthor, sent as "true" or "false", to the hall image endpoint.
 * HttpClient.executeAsync runs the request, so the VirtualHallImageInfo result reaches the
 * listener instead of being returned.
 */
package com.bralefen.virtualimage.manager

import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.virtualimage.info.VirtualHallImageInfo

class VirtualNetManager {
    companion object {
        @JvmStatic
        fun requestHallImages(uid: String, isAuthor: Boolean, listener: ModelRequestListener<VirtualHallImageInfo>) {
            val request = ModelRequest(1, HttpConstant.VirtualImage.HALL_IMAGE_INFO, listener)
            request.addPostParameter("uid", uid)
            request.addPostParameter("isAuthor", isAuthor.toString())
            HttpClient.executeAsync(request)
        }
    }
}
