/*
 * Holds a song's play URL and play info, and turns the info's media entries into ranked audio
 * resources. The list method runs several filter passes over the media list and appends play_url
 * last. It then drops repeated URLs. The single-result method takes the head of that list.
 */
package com.bralefen.bean

import com.lidroid.xutils.BaseBean

class PlayerSongUrlBean : BaseBean() {
    var song_id: String? = ""
    var play_url: String? = ""
    var play_info: PlayerSongPlayInfo? = null

    /**
     * Falls back to a default-constructed resource when no media entry has a URL and play_url is
     * empty.
     */
    fun pickPreferredAudioResource(): PlayerSongAudioResource {
        return pickPreferredAudioResources().firstOrNull() ?: PlayerSongAudioResource()
    }

    fun pickPreferredAudioResources(): List<PlayerSongAudioResource> {
        val mediaList = play_info?.mediaList.orEmpty()
        val candidates = mutableListOf<PlayerSongAudioResource>()
        // Earlier passes rank higher: .mkv URLs, then mkv file types, then the two exact mp3
        // types, then .mp3 URLs, then any non-empty URL.
        mediaList.filter { !it.url.isNullOrEmpty() && it.url?.lowercase()?.endsWith(".mkv") == true }.forEach {
            candidates.add(it.toAudioResource())
        }
        mediaList.filter { !it.url.isNullOrEmpty() && it.fileType?.lowercase()?.endsWith("mkv") == true }
            .forEach { candidates.add(it.toAudioResource()) }
        mediaList.filter { !it.url.isNullOrEmpty() && it.fileType?.lowercase() == "128kmp3" }
            .forEach { candidates.add(it.toAudioResource()) }
        mediaList.filter { !it.url.isNullOrEmpty() && it.fileType?.lowercase() == "mp3-128k-ftd" }
            .forEach { candidates.add(it.toAudioResource()) }
        mediaList.filter { it.url?.lowercase()?.endsWith(".mp3") == true }
            .forEach { candidates.add(it.toAudioResource()) }
        mediaList.filter { !it.url.isNullOrEmpty() }
            .forEach { candidates.add(it.toAudioResource()) }
        val playUrl = play_url.orEmpty()
        if (playUrl.isNotEmpty()) {
            val matched = mediaList.firstOrNull { it.url == playUrl }
            candidates.add(PlayerSongAudioResource(playUrl, matched?.fileType.orEmpty()))
        }
        // distinctBy keeps the first occurrence, so a URL matching .mkv and later passes stays in
        // first place.
        return candidates.distinctBy { it.audioUrl }
    }
}
