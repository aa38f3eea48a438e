/*
 * Checks that the device can host the game runtime and throws SdkError with CAPABILITY_UNSUPPORTED
 * at the first requirement that fails. checkEnvironment runs the architecture check before the
 * OpenGL ES check, and checkArchitecture can also be called on its own.
 */
package com.bralefen.game.sdk.internal

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import com.bralefen.game.sdk.SdkError

internal object RuntimePlatform {
    fun checkEnvironment(context: Context) {
        checkArchitecture()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x00030000 means 3.0. A
        // device reporting 0x00020000 (2.0) fails, and so does a missing ActivityManager.
        if (activityManager == null || activityManager.deviceConfigurationInfo.reqGlEsVersion < 0x00030000) {
            throw SdkError(SdkError.Code.CAPABILITY_UNSUPPORTED, "Game runtime requires OpenGL ES 3")
        }
    }

    fun checkArchitecture() {
        // Process.is64Bit also requires that this process itself runs 64-bit, not just that the
        // device lists the ABI.
        val supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            "" in Build.SUPPORTED_ABIS &&
            Process.is64Bit()
        if (!supported) {
            throw SdkError(
                SdkError.Code.CAPABILITY_UNSUPPORTED,
                "Game runtime requires API 29+ and arm64-v8a",
            )
        }
    }
}
