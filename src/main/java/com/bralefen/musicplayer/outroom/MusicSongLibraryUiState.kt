package com.bralefen.musicplayer.outroom

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * State of the singer-choosing song list of SongLibraryScreen.kt (EnhancedSongList, SingerBoardDialog,
 * CategorySection): the songs of the chosen category or singer, the singers of the board, and the
 * filters that are set.
 */
data class MusicSongLibraryUiState(
    val songs: List<MusicPlayerTrack> = emptyList(),
    val hasMore: Boolean = false,
    val initialLoading: Boolean = false,
    val loadingMore: Boolean = false,
    val error: String = "",
    val keyword: String = "",
    val currentSingerName: String = "",
    val singers: List<MusicSongLibrarySinger> = emptyList(),
    val loadingSingers: Boolean = false,
    val singerKeyword: String = "",
    val singerNameFilter: MusicSingerNameFilter = MusicSingerNameFilter.ALL,
    val singerPageIndex: Int = 0,
    val filterDimension: MusicSongLibraryFilterDimension? = null,
    val category: MusicSongCategory? = null,
    val language: MusicSongLanguage? = null,
)

/** One song of the list; songId keys its row. */
data class MusicPlayerTrack(
    val songId: String,
    val title: String = "",
    val artistName: String = "",
)

/** What a row of the list does: the next page, playing a song, choosing its singer. */
class SongLibraryActions(
    val onLoadMore: () -> Unit = {},
    val onPlayTrack: (MusicPlayerTrack) -> Unit = {},
    val onChooseSinger: (MusicPlayerTrack) -> Unit = {},
)

/** A row of the song list: a song, a hint in place of the songs, or the empty state. */
sealed class SongListDisplayItem {
    data class SongItem(val track: MusicPlayerTrack) : SongListDisplayItem()
    data class MasterHintItem(val message: String) : SongListDisplayItem()
    object EmptyItem : SongListDisplayItem()
}

enum class MusicSingerNameFilter { ALL, MALE, FEMALE }

/** A singer of the board; example is a GIF or audio sample, blank for none. */
data class MusicSongLibrarySinger(
    val singer_id: String = "",
    val name: String = "",
    val avatar: String = "",
    val example: String = "",
)

/** The chosen singer's card; updated_at is a time in milliseconds. */
data class MusicSongLibrarySingerProfile(
    val avatar: String = "",
    val updated_at: Long? = null,
)

data class MusicSongLibraryFilterDimension(val name: String)

data class MusicSongCategory(val name: String)

data class MusicSongLanguage(val name: String)

/** The filter pills of CategorySection: hot and new, the languages, and one group per dimension. */
data class MusicSongLibraryCategoryPlan(
    val hotCategory: MusicSongCategory? = null,
    val newCategory: MusicSongCategory? = null,
    val languageEntries: List<LanguageEntry> = emptyList(),
    val visibleGroups: List<Group> = emptyList(),
) {
    data class LanguageEntry(val label: String, val language: MusicSongLanguage)

    data class Option(val label: String, val category: MusicSongCategory)

    data class Group(
        val dimension: MusicSongLibraryFilterDimension,
        val menuLabel: String,
        val options: List<Option>,
    )
}

/** The text itself, or the label where it is blank. */
internal fun String.ifBlankLabel(label: String): String = ifBlank { label }

/** The day of a time in milliseconds, as yyyy-MM-dd. */
internal fun Long.formatDate(): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(this))

/** A round singer avatar loaded from its URL. */
@Composable
internal fun MusicAvatar(imageUrl: String, modifier: Modifier = Modifier) {
    AsyncImage(
        model = imageUrl,
        contentDescription = null,
        modifier = modifier.clip(CircleShape),
        contentScale = ContentScale.Crop,
    )
}
