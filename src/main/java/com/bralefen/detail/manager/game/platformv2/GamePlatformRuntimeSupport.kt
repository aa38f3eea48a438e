package com.bralefen.detail.manager.game.platformv2

import android.os.Build
import android.os.Process

/**
 * Whether this device and process can run the game platform's native runtime, which exists only
 * for arm64: a 64-bit process on a device that lists the arm64-v8a ABI (Android 5.0, API 21, is
 * the first release with 64-bit processes).
 */
object GamePlatformRuntimeSupport {

    private const val ARM64_ABI = "arm64-v8a"
    private const val FIRST_64_BIT_API = Build.VERSION_CODES.LOLLIPOP

    /** The rule for the given API level, process bitness and supported ABIs. */
    @JvmStatic
    fun isArm64Supported(api: Int, process64Bit: Boolean, abis: List<String>): Boolean =
        api >= FIRST_64_BIT_API && process64Bit && abis.any { it == ARM64_ABI }

    /** The rule for the running process. */
    @JvmStatic
    fun isArm64Supported(): Boolean =
        isArm64Supported(Build.VERSION.SDK_INT, processIs64Bit(), Build.SUPPORTED_ABIS.toList())

    /** Process bitness; before API 23, Build.CPU_ABI names the running process's primary ABI. */
    @Suppress("DEPRECATION")
    internal fun processIs64Bit(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Process.is64Bit()
        else Build.SUPPORTED_64_BIT_ABIS.contains(Build.CPU_ABI)
}
