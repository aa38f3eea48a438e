package com.bralefen.manager

/**
 * 带顺序号的状态快照。
 */
internal data class VersionedMusicStateSnapshot(
    val sequence: Long,
    val snapshot: MusicManager.MusicStateSnapshot,
)
