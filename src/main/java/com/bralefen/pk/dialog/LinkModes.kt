package com.bralefen.pk.dialog

/** The link modes in the order of their numbers: 0 video, 1 audio, 2 ar. */
internal val LINK_MODES = listOf("video", "audio", "ar")

internal fun linkModeName(mode: String): String = when (mode) {
    "video" -> "视频连麦"
    "audio" -> "语音连麦"
    "ar" -> "虚拟形象连麦"
    else -> mode
}

/** The modes of modeList (all three when it is empty) that are not in disabled. */
internal fun offeredModes(modeList: List<String>?, disabled: List<String>?): List<String> {
    val listed = if (modeList.isNullOrEmpty()) LINK_MODES else modeList.filter { it in LINK_MODES }
    return listed.filter { disabled == null || it !in disabled }
}
