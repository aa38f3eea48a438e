/*
 * Handles the result of a permission request: on success it writes status 1 and a mode string into
 * the shared params object, then hands it to the fragment's view model; on failure nothing
 * happens.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.bralefen.base.permission.PermissionManager
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.ToastUtils
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager
import com.bralefen.virtualpreload.VirtualGlobal
import org.json.JSONObject

class BeginLinkWithCheckPermissionCallback(private val mode: Int, private val params: JSONObject, fragment: MultiLinkMicFragment) : PermissionManager.PermissionRequstCallBack() {

    private val fragment = fragment

    override fun onSuccess() {
        // 0 = video, 1 = audio, 2 = virtual (ar)
        when (mode) {
            1 -> {
                params.put("status", 1)
                params.put("mode", "audio")
            }
            0 -> {
                params.put("status", 1)
                params.put("mode", "video")
            }
            2 -> {
                // Mode 2 stops here whenever getMaxVersion() is above 1, showing only a toast and
                // never calling the view model.
                if (VirtualGlobal.getMaxVersion() > 1) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "请升级新版本。")
                    return
                }

                params.put("status", 1)
                params.put("mode", "ar")
                val roleId = VirtualLiveRoleManager.getSelectedRoleId()
                // A negative role id omits mode_setting; role id 3 yields mode_setting
                // {"ar":{"role_id":3}}.
                if (roleId >= 0) {
                    val ar = JSONObject()
                    ar.put("role_id", roleId)
                    val modeSetting = JSONObject()
                    modeSetting.put("ar", ar)
                    params.put("mode_setting", modeSetting)
                }
            }
        }
        // Also reached for any mode other than 0, 1 and 2, which sends params unchanged.
        fragment.viewModel.sendShowLinkMicInvitationViewCallback(params)
    }

    override fun onFail() {
        // do nothing
    }
}
