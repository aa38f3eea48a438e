package com.bralefen.me

/**
 * Told by CloudPlayerParamDialog when its confirm button saves new cloud player parameters; the
 * dialog looks for it on its parent fragments, then on its activity.
 */
interface OnSettingChanged {
    fun onSettingChanged(text: String)
}
