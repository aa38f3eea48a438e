package com.bralefen.virtuallive.info

/**
 * One choice of the live-mode picker of the link preview: type 0 video, 1 audio, 2 an AR role
 * (roleId names the role); iconRes and name are what the picker shows, and selected marks the
 * choice that is preselected.
 */
class VirtualLiveSelectInfo {
    var type: Int = 0
    var iconRes: Int = 0
    var name: String? = null
    var selected: Boolean = false
    var roleId: Long = 0L
}
