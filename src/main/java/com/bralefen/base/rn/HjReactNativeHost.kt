/*
 * Configures a React Native host for one JS bundle, with the module name, asset name and
 * developer-support flag taken from the constructor. It always selects Hermes and the new
 * architecture. getJSBundleFile prefers a file path from RNLoadManager and otherwise falls back to
 * the default resolution.
 */
package com.bralefen.base.rn

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.logfile.LogManagerLite
import com.facebook.hermes.reactexecutor.HermesExecutorFactory
import com.facebook.react.JSEngineResolutionAlgorithm
import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.ReactPackageTurboModuleManagerDelegate
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.defaults.DefaultTurboModuleManagerDelegate
import com.bralefen.rnload.RNLoadManager
import java.io.File

@StabilityInferred(parameters = 1)
class HjReactNativeHost @JvmOverloads constructor(
    private val jsMainModule: String = "index",
    private val assetName: String? = "NativePage",
    private val developerSupport: Boolean = false,
    app: Application
) : DefaultReactNativeHost(app) {

    override fun getJSMainModuleName(): String = jsMainModule

    override fun getBundleAssetName(): String? = assetName

    override fun getJSBundleFile(): String? {
        // With a null assetName, no lookup happens and the default resolution is used directly.
        assetName?.let {
            val bundlePath = RNLoadManager.getBundlePath(it)
            LogManagerLite.getInstance().log("HjReactNativeHost", "getJSBundleFile: ${assetName},jsMainModule = ${jsMainModule},${bundlePath}")
            // The RNLoadManager path wins only when it is non-empty and the file exists. Otherwise
            // the second log line records that the prebuilt bundle is used.
            if (!bundlePath.isNullOrEmpty() && File(bundlePath).exists()) {
                return bundlePath
            }
            LogManagerLite.getInstance().log("HjReactNativeHost", "getJSBundleFile: ${assetName},使用本地预制包")
        }
        return super.getJSBundleFile()
    }

    override fun getUseDeveloperSupport(): Boolean = developerSupport

    /**
     * Packages come from the autolinked PackageList.
     */
    override fun getPackages(): List<ReactPackage> = PackageList(this).packages

    override fun getJavaScriptExecutorFactory(): JavaScriptExecutorFactory? {
        return HermesExecutorFactory()
    }

    override fun getReactPackageTurboModuleManagerDelegateBuilder(): ReactPackageTurboModuleManagerDelegate.Builder? {
        return DefaultTurboModuleManagerDelegate.Builder()
    }

    override fun getJSEngineResolutionAlgorithm(): JSEngineResolutionAlgorithm? =
        JSEngineResolutionAlgorithm.HERMES

    override val isHermesEnabled: Boolean = true

    override val isNewArchEnabled: Boolean = true

    companion object
}
