/*
 * Describes one control icon: image resource, key, label and enabled state.
 */
package com.prinono.zego.linkapp.bean

class PRoomCtrlIconBean {
    var iconImgRes: Int = 0
    var ctrl: String = ""
    var iconText: String = ""
    var isEnabled: Boolean = true
}
