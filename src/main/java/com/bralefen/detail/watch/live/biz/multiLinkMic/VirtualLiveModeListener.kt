/*
 * Turns the mode chosen in the virtual live dialog into a JSON object with a "mode" key and sends
 * it through the fragment's view model; cancelling sends nothing.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import com.bralefen.pk.dialog.OnVirtualLiveSelectListener
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager
import org.json.JSONObject

/**
 * 持有 fragment 引用：把所选模式交给 `viewModel.sendShowLinkApplyViewCallback(json)`。
 */
class VirtualLiveModeListener(
    private val fragment: MultiLinkMicFragment
) : OnVirtualLiveSelectListener {

    override fun onModeSelected(mode: Int) {
        val content = JSONObject()
        // Modes other than 0, 1 or 2 send an empty object.
        when (mode) {
            1 -> content.put("mode", "audio")
            0 -> content.put("mode", "video")
            2 -> {
                content.put("mode", "ar")
                val arRoleId = VirtualLiveRoleManager.getSelectedRoleId()
                // For ar with selected role 3, the object becomes
                // {"mode":"ar","mode_setting":{"ar":{"role_id":3}}}; a negative role id leaves out
                // mode_setting.
                if (arRoleId >= 0) {
                    val arContent = JSONObject()
                    arContent.put("role_id", arRoleId)
                    val modeSet = JSONObject()
                    modeSet.put("ar", arContent)
                    content.put("mode_setting", modeSet)
                }
            }
        }
        fragment.viewModel.sendShowLinkApplyViewCallback(content)
    }

    override fun onSelectCancelled() {}
}
