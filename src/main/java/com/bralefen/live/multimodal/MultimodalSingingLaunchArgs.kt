/*
 * Outcome of the launch eligibility decision, with its reason and the normalized channel name.
 */
package com.bralefen.live.multimodal

data class MultimodalSingingLaunchArgs(
    val selected: Boolean,
    val targetMatched: Boolean,
    val reason: String,
    val channelName: String
)
