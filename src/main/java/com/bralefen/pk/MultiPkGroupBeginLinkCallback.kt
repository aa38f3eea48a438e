/*
 * Runs once the requested permission is granted and writes "status" and a mode string into the
 * shared params JSON, with the mode string picked by the integer mode. It then asks the group's
 * view model to begin the link with those params, while a denied permission does nothing.
 */
package com.bralefen.pk

import com.bralefen.base.permission.PermissionManager
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager
import com.bralefen.virtualpreload.VirtualGlobal
import org.json.JSONObject

class MultiPkGroupBeginLinkCallback(
    private val mode: Int,
    private val params: JSONObject,
    private val group: MultiPkGroup
) : PermissionManager.PermissionRequstCallBack() {

    /**
     * A denied permission leaves params untouched and starts no link.
     */
    override fun onFail() {

    }

    override fun onSuccess() {
        // Mode 0 is video, 1 is audio and 2 is ar; any other value adds no fields but still
        // reaches beginLink with params as passed in.
        when (mode) {
            0 -> {
                params.put("status", 1)
                params.put("mode", "video")
            }
            1 -> {
                params.put("status", 1)
                params.put("mode", "audio")
            }
            2 -> {
                // The early return skips beginLink, so no link starts and params stay unchanged.
                if (VirtualGlobal.getMaxVersion() > 1) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "\u8bf7\u5347\u7ea7\u65b0\u7248\u672c\u3002")
                    return
                }
                params.put("status", 1)
                params.put("mode", "ar")
                val roleId = VirtualLiveRoleManager.getSelectedRoleId()
                // A negative role id leaves out mode_setting; for example, role id 3 adds
                // {"ar":{"role_id":3}} under "mode_setting".
                if (roleId >= 0) {
                    val arJson = JSONObject()
                    arJson.put("role_id", roleId)
                    val settingJson = JSONObject()
                    settingJson.put("ar", arJson)
                    params.put("mode_setting", settingJson)
                }
            }
        }
        // If no view model is found for the group, the prepared params are not used.
        MultiPkGroup.getViewModel(group)?.beginLink(params)
    }
}
