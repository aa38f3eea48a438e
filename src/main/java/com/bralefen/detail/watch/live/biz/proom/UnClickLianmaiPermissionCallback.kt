/*
 * Once the permission request succeeds, opens the noble invisible dialog whose answers start the
 * link. A failed request shows nothing and ends the flow.
 */
package com.bralefen.detail.watch.live.biz.proom

import com.bralefen.base.permission.PermissionManager
import com.prinono.zego.NobleInvisibleHelper

internal class UnClickLianmaiPermissionCallback(
    private val model: LiveProomLinkViewModel
) : PermissionManager.PermissionRequstCallBack() {

    override fun onSuccess() {
        NobleInvisibleHelper.getInstance().showDialog(
            model.getActivity(),
            UnClickLianmaiInvisibleCallback(model)
        )
    }

    override fun onFail() {}
}
