/*
 * Small translucent text overlay that shows runtime diagnostics read from a JSON object. It takes
 * no clicks or focus and is hidden from accessibility services.
 */
package com.bralefen.game.sdk.internal

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import org.json.JSONObject

internal class RuntimeInfoView(context: Context) : TextView(context) {
    init {
        setTextColor(Color.WHITE)
        // 0xB0000000 is black at alpha 0xB0 (176 of 255), so the game stays partly visible behind
        // the text.
        setBackgroundColor(0xB0000000.toInt())
        textSize = 10f
        setPadding(6, 4, 6, 4)
        isClickable = false
        isFocusable = false
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Missing keys read as empty text or false through optString and optBoolean, so an empty
     * JSONObject still yields the lines that carry fixed labels.
     */
    fun setInfo(info: JSONObject, environment: String, stage: String) {
        val cache = if (info.optBoolean("cacheHit")) "" else ""
        // manifestReady is checked before minSdkVersion, so a null minSdkVersion only matters once
        // the manifest is ready.
        val sdk = if (!info.optBoolean("manifestReady")) ""
            else if (info.isNull("minSdkVersion")) ""
            else info.optString("minSdkVersion")
        // The first two lines and the ZIP, Bundle and SHA-256 lines always contain label text, so
        // only the SDK line, the USB path line and the USB-miss line can be dropped by the filter.
        text = listOf(
            "SDK ${info.optString("sdkVersion")} | ${info.optString("gameId")} ${info.optString("resourceVersion", "")}",
            "$environment | ${info.optString("source")}$cache | $stage",
            "" + sdk,
            "" + info.optString("usbPath", ""),
            "ZIP: ${info.optString("archivePath", "")}",
            "Bundle: ${info.optString("bundlePath", "")}",
            "SHA-256: ${info.optString("sha256", "")}",
            if (info.optBoolean("usbMiss")) "USB 未命中，使用正常网络资源" else "",
        ).filter { it.isNotEmpty() }.joinToString("\n")
    }
}
