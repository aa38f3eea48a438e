/*
 * isEnabled always returns false, with no condition or state.
 */
package com.bralefen.cloudcontrol

object XPackCloudControlHelper {
    @JvmStatic
    fun isEnabled(): Boolean {
        return false
    }
}
