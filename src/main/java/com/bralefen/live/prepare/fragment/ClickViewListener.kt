/*
 * Callbacks for camera, beauty, music, setting and cancel actions.
 */
package com.bralefen.live.prepare.fragment

interface ClickViewListener {
    fun onCameraClick()
    fun onBeautyClick()
    fun onMusicClick()
    fun onSettingClick()
    fun onCancel()
}
