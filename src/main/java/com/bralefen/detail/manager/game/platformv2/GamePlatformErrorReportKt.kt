/*
 * Treats a report as known only if it is non-null and its key is listed for its category:
 * RESOURCE_NETWORK counts under resource but not under compatibility, and any other category never
 * counts.
 */
@file:JvmName("GamePlatformErrorReportKt")

package com.bralefen.detail.manager.game.platformv2

fun GamePlatformErrorReport?.isKnownErrorCode(): Boolean {
    val report = this ?: return false
    return when (report.category) {
        "resource" -> report.key in setOf(
            "RESOURCE_NETWORK",
            "RESOURCE_STORAGE",
            "RESOURCE_ARCHIVE_HASH",
            "RESOURCE_FORMAT",
            "RESOURCE_INTEGRITY"
        )

        "compatibility" -> report.key in setOf(
            "CAPABILITY_UNSUPPORTED",
            "ENGINE_INCOMPATIBLE",
            "RUNTIME_INCOMPATIBLE"
        )

        else -> false
    }
}
