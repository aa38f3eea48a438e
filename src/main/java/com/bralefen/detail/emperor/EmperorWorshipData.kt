package com.bralefen.detail.emperor

import com.bralefen.bean.AuchorBean

/**
 * One worship effect to show: its text, the emperor it is about, how long it stays (seconds) and
 * the statistics fields of the viewer side (emperorUid, liveId; null on the emperor's own side).
 */
data class EmperorWorshipData(
    val content: String?,
    val emperor: AuchorBean?,
    val showTime: Long,
    val extra: HashMap<String, String>?
)
