/*
 * Contract returning a ReactNativeHost for a given asset name and JS main module.
 */
package com.bralefen.rnload

import com.facebook.react.ReactNativeHost

interface RNLoadApplication {
    abstract fun getReactNativeHost(assetName: String, jsMainModule: String): ReactNativeHost

}
