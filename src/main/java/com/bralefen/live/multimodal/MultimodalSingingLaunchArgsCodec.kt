/*
 * Writes MultimodalSingingLaunchArgs into Intent extras or a Bundle and reads them back, using the
 * same four keys for both containers. Reads never fail: a null container gives defaultArgs, and
 * each missing key falls back to false or an empty string.
 */
package com.bralefen.live.multimodal

import android.content.Intent
import android.os.Bundle

object MultimodalSingingLaunchArgsCodec {
    private const val EXTRA_MULTIMODAL_SINGING_SELECTED = "extra_multimodal_singing_selected"
    private const val EXTRA_MULTIMODAL_SINGING_TARGET_MATCHED = "extra_multimodal_singing_target_matched"
    private const val EXTRA_MULTIMODAL_SINGING_REASON = "extra_multimodal_singing_reason"
    private const val EXTRA_MULTIMODAL_SINGING_CHANNEL_NAME = "extra_multimodal_singing_channel_name"

    @JvmStatic
    fun defaultArgs(): MultimodalSingingLaunchArgs {
        // Returned only for a null container; a present container without these keys reads back
        // with an empty reason instead.
        return MultimodalSingingLaunchArgs(false, false, "notConfigured", "")
    }

    @JvmStatic
    fun writeToIntent(intent: Intent, args: MultimodalSingingLaunchArgs) {
        intent.putExtra(EXTRA_MULTIMODAL_SINGING_SELECTED, args.selected)
        intent.putExtra(EXTRA_MULTIMODAL_SINGING_TARGET_MATCHED, args.targetMatched)
        intent.putExtra(EXTRA_MULTIMODAL_SINGING_REASON, args.reason)
        intent.putExtra(EXTRA_MULTIMODAL_SINGING_CHANNEL_NAME, args.channelName)
    }

    @JvmStatic
    fun writeToBundle(bundle: Bundle, args: MultimodalSingingLaunchArgs) {
        bundle.putBoolean(EXTRA_MULTIMODAL_SINGING_SELECTED, args.selected)
        bundle.putBoolean(EXTRA_MULTIMODAL_SINGING_TARGET_MATCHED, args.targetMatched)
        bundle.putString(EXTRA_MULTIMODAL_SINGING_REASON, args.reason)
        bundle.putString(EXTRA_MULTIMODAL_SINGING_CHANNEL_NAME, args.channelName)
    }

    @JvmStatic
    fun readFromIntent(intent: Intent?): MultimodalSingingLaunchArgs {
        // Booleans default to false and strings to empty when their key is missing, so an Intent
        // that never went through writeToIntent reads as unselected.
        val data = intent ?: return defaultArgs()
        return MultimodalSingingLaunchArgs(
            selected = data.getBooleanExtra(EXTRA_MULTIMODAL_SINGING_SELECTED, false),
            targetMatched = data.getBooleanExtra(EXTRA_MULTIMODAL_SINGING_TARGET_MATCHED, false),
            reason = data.getStringExtra(EXTRA_MULTIMODAL_SINGING_REASON).orEmpty(),
            channelName = data.getStringExtra(EXTRA_MULTIMODAL_SINGING_CHANNEL_NAME).orEmpty()
        )
    }

    @JvmStatic
    fun readFromBundle(bundle: Bundle?): MultimodalSingingLaunchArgs {
        // Mirrors readFromIntent key for key, so values written by writeToBundle read back
        // unchanged.
        val data = bundle ?: return defaultArgs()
        return MultimodalSingingLaunchArgs(
            selected = data.getBoolean(EXTRA_MULTIMODAL_SINGING_SELECTED, false),
            targetMatched = data.getBoolean(EXTRA_MULTIMODAL_SINGING_TARGET_MATCHED, false),
            reason = data.getString(EXTRA_MULTIMODAL_SINGING_REASON).orEmpty(),
            channelName = data.getString(EXTRA_MULTIMODAL_SINGING_CHANNEL_NAME).orEmpty()
        )
    }
}
