/*
 * Mutable on/off flag and scheme string, which UiSettings updates in place.
 */
package com.bralefen.manager

class UiSettingInfo {
    var isOpen: Boolean = false
    var scheme: String = ""
}
