/*
 * Search stages of history, suggestion and result, used in SongSearchRequestKey.
 */
package com.bralefen.musicplayer.outroom

enum class SongSearchStage {
    HISTORY,
    SUGGEST,
    RESULT
}
