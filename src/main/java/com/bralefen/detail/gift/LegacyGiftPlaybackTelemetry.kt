/*
 * Sends one "gift_legacy_play_trigger" report when a gift or mount animation plays as a PNG
 * sequence or WebM, and sends nothing for any other or null gift type. Both public entry points
 * first map the type to a format string, then check two enable switches, then build a business id
 * and resource version. They hand these to ReportManager, with the version wrapped in a JSON
 * object. Live and IM gifts take their metadata from a RenderGiftInfo, while mounts take it
 * straight from the caller. Any exception other than cancellation is logged by class name and
 * swallowed, so a failed report does not reach the caller.
 */
package com.bralefen.detail.gift

import com.engine.logfile.logMessage
import com.bralefen.apmlibrary.ApmManager
import com.bralefen.apmlibrary.HuoshanConfig
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.video_render.IGiftInfo
import com.bralefen.video_render.widget.GiftWidget
import org.json.JSONObject
import java.util.concurrent.CancellationException

object LegacyGiftPlaybackTelemetry {
    enum class Scene(val value: String) {
        LIVE_GIFT("live_gift"),
        IM_GIFT("im_gift"),
        MOUNT("mount")
    }

    @JvmStatic
    fun reportGiftPlayback(type: GiftWidget.GiftType?, scene: Scene, giftInfo: IGiftInfo?) {
        // Returns before any config lookup when the type has no legacy format, such as a null type
        // or anything other than Gift_PngList or Gift_VideoWebm.
        val format = type.toLegacyFormat() ?: return
        try {
            // Both the Huoshan config and the APM manager must be enabled; if either is off, no
            // report is sent.
            if (!HuoshanConfig.isEnabled() || !ApmManager.getInstance().isEnabled()) {
                return
            }
            // A giftInfo that is not a RenderGiftInfo becomes null here, which yields an empty
            // business id and version rather than an error.
            val effectInfo = giftInfo as? RenderGiftInfo
            val resourceMetadata = effectInfo.safeResourceMetadata()
            ReportManager.report(
                "gift_legacy_play_trigger",
                mapOf(
                    "format" to format,
                    "scene" to scene.value,
                    "business_id" to resourceMetadata.businessId
                ),
                null,
                JSONObject().put("resource_version", resourceMetadata.resourceVersion)
            )
        } catch (error: Exception) {
            // Cancellation is rethrown so it still reaches the caller instead of being logged as a
            // report failure.
            if (error is CancellationException) {
                throw error
            }
            logMessage("LegacyGiftPlaybackTelemetry", "report failed type=${error.javaClass.simpleName}")
        }
    }

    @JvmStatic
    fun reportMountPlayback(type: GiftWidget.GiftType?, mountId: String?, resourceVersion: String?) {
        val format = type.toLegacyFormat() ?: return
        try {
            if (!HuoshanConfig.isEnabled() || !ApmManager.getInstance().isEnabled()) {
                return
            }
            // A missing mount id or version becomes an empty string, matching the defaults used on
            // the gift path.
            val resourceMetadata = ResourceMetadata(
                businessId = mountId.orEmpty(),
                resourceVersion = resourceVersion.orEmpty()
            )
            ReportManager.report(
                "gift_legacy_play_trigger",
                mapOf(
                    "format" to format,
                    "scene" to Scene.MOUNT.value,
                    "business_id" to resourceMetadata.businessId
                ),
                null,
                JSONObject().put("resource_version", resourceMetadata.resourceVersion)
            )
        } catch (error: Exception) {
            if (error is CancellationException) {
                throw error
            }
            logMessage("LegacyGiftPlaybackTelemetry", "report failed type=${error.javaClass.simpleName}")
        }
    }

    /**
     * Only the two legacy renderer types map to a format. Every other value, including null,
     * returns null, which both callers treat as "do not report".
     */
    private fun GiftWidget.GiftType?.toLegacyFormat(): String? = when (this) {
        GiftWidget.GiftType.Gift_PngList -> "png_sequence"
        GiftWidget.GiftType.Gift_VideoWebm -> "webm"
        else -> null
    }

    private fun RenderGiftInfo?.safeResourceMetadata(): ResourceMetadata {
        if (this == null) return ResourceMetadata()
        val gift = chatGift
        // A chat gift without a gift bean has no usable effect model
        val safeModel = if (gift != null && gift.mGiftBean == null) null else effectModel
        // giftId still supplies the business id when the version has been blanked: a chat gift
        // with a null mGiftBean reports its id with an empty version.
        return ResourceMetadata(
            businessId = giftId.orEmpty(),
            resourceVersion = safeModel?.ver.orEmpty()
        )
    }

    /**
     * The empty-string defaults let the null-receiver path build a value with no arguments.
     */
    private data class ResourceMetadata(
        val businessId: String = "",
        val resourceVersion: String = ""
    )
}
