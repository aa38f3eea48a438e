/*
 * Fetches room info for a party room id, turns it into a PRoomPermission, stores it in permission
 * and hands it to the listener. An empty or null id sends no request. Failures, including a null
 * response routed to the empty onFailure, leave the previous permission in place and notify no
 * one.
 */
package com.bralefen.detail.watch.live.biz.proom

import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean

class LiveProomPermissionManager(
    private val listener: Listener
) {
    interface Listener {
        fun onPermissionUpdated(permission: PRoomPermission)
    }

    var permission: PRoomPermission? = null

    fun requestPermission(pRoomId: String?) {
        if (pRoomId.isNullOrEmpty()) return
        ProomNetUtils.fetchRoomInfo(
            pRoomId,
            object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(bean: BaseBean?) {}

                override fun onFailure(
                    error: HttpError?,
                    errno: Int,
                    msg: String?,
                    response: BaseBean?
                ) {
                }

                override fun onResponse(response: BaseBean?) {
                    val res = response ?: run {
                        onFailure(null, -1, null, null)
                        return
                    }
                    // A new object is created on every response, so anyone still holding the
                    // previous permission does not see it change.
                    permission = PRoomPermission()
                    permission?.updateFrom(res)
                    listener.onPermissionUpdated(permission!!)
                }
            })
    }
}
