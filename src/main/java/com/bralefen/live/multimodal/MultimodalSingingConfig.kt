/*
 * Immutable eligibility settings parsed from the cloud control; the defaults describe a disabled
 * feature with SDK 24 as the minimum.
 */
package com.bralefen.live.multimodal

data class MultimodalSingingConfig(
    val enable: Boolean = false,
    val minAndroidSdk: Int = DEFAULT_MIN_ANDROID_SDK,
    val uidSuffixWhiteList: Set<String> = emptySet(),
    val uidSuffixBlackList: Set<String> = emptySet(),
    val channels: Set<String> = emptySet()
) {
    companion object {
        const val DEFAULT_MIN_ANDROID_SDK = 24
    }
}
