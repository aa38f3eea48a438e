/*
 * Supplies a ReactNativeHost for a given JS package name.
 */
package com.bralefen.base.rn

import com.facebook.react.ReactNativeHost

interface HjRnFragmentHolder {
    fun getReactNativeHost(jsPackageName: String): ReactNativeHost
}
