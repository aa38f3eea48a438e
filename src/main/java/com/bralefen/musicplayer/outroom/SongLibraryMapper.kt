/*
 * Converts network DTOs and player beans into the song library's UI models. The category and
 * singer mappers trim text and drop entries whose required fields are blank. The song mappers for
 * several sources all produce SongLibrarySongUiModel, and they share private duration helpers that
 * clamp negative seconds to zero. Lists coming from the favorite or orderable sources get the
 * flags that their source already implies. Suggestions are filtered by search dimension and capped
 * at MAX_SUGGEST_COUNT, and singers are capped at MAX_SINGER_COUNT.
 */
package com.bralefen.musicplayer.outroom

import com.bralefen.bean.PlayerSongFavoriteItemBean
import com.bralefen.bean.PlayerSongOrderableItemBean
import com.bralefen.bean.PlayerSongSearchItemBean

/**
 * Trims both name and category and drops any tab where either is blank afterwards, so "  " and
 * null are treated alike; isDefault is copied unchanged.
 */
fun SongLibraryTabsDto.toCategoryUiModels(): List<SongLibraryCategoryUiModel> {
    return tabs.orEmpty()
        .mapNotNull { tab ->
            val name = tab.name.orEmpty().trim()
            val category = tab.category.orEmpty().trim()
            if (name.isEmpty() || category.isEmpty()) {
                null
            } else {
                SongLibraryCategoryUiModel(
                    name = name,
                    category = category,
                    isDefault = tab.isDefault
                )
            }
        }
}

fun SongLibrarySongListDto.toContentResult(): SongLibraryContentResult {
    return SongLibraryContentResult(
        songs = list.orEmpty().map { it.toSongLibrarySongUiModel() },
        offset = offset,
        hasMore = more,
        total = total
    )
}

fun SongLibrarySuggestListDto.toSuggestions(
    dimension: SongSearchDimension
): List<String> {
    return list.orEmpty()
        .asSequence()
        .filter { item ->
            val searchType = item.searchType.orEmpty().trim()
            // An item with a blank search type is kept for every dimension; otherwise its trimmed
            // type must equal the dimension's apiValue. Because this runs on a sequence, filtering
            // stops once take has collected enough suggestions.
            searchType.isEmpty() || searchType == dimension.apiValue
        }
        .mapNotNull { item ->
            item.suggest?.trim()?.takeIf { it.isNotEmpty() }
        }
        .take(MAX_SUGGEST_COUNT)
        .toList()
}

/**
 * Singers with blank names are dropped before the cap, so up to 20 named singers are kept. The
 * index used in each key is the position in the original list, counting dropped entries.
 */
fun SongLibrarySingerListDto.toSingerUiModels(): List<SongLibrarySingerUiModel> {
    return list.orEmpty()
        .mapIndexedNotNull { index, singer ->
            val singerName = singer.artistName.orEmpty().trim()
            if (singerName.isEmpty()) {
                null
            } else {
                val singerId = singer.artistId.orEmpty().trim()
                // Falls back to the name when the id is blank. For example, id "" with name "Ann"
                // at index 3 gives "Ann:3". The index keeps keys distinct even when the same
                // singer appears twice.
                val key = "${singerId.ifEmpty { singerName }}:$index"
                SongLibrarySingerUiModel(
                    stableKey = key,
                    artistId = singerId,
                    artistName = singerName,
                    initial = singerName.firstCodePoint()
                )
            }
        }
        .take(MAX_SINGER_COUNT)
}

fun List<PlayerSongSearchItemBean>?.toSongLibrarySongUiModels(): List<SongLibrarySongUiModel> {
    return this.orEmpty().map { song -> song.toSongLibrarySongUiModel() }
}

/**
 * Every item from the favorites list is marked favorited, whatever its own favorited flag says.
 */
fun List<PlayerSongFavoriteItemBean>?.toFavoriteSongUiModels(): List<SongLibrarySongUiModel> {
    return this.orEmpty().map { song ->
        song.toSongLibrarySongUiModel().copy(isFavorited = true)
    }
}

fun List<PlayerSongOrderableItemBean>?.toOrderableSongUiModels(): List<SongLibrarySongUiModel> {
    return this.orEmpty().map { song -> song.toSongLibrarySongUiModel() }
}

fun SongLibrarySongDto.toSongLibrarySongUiModel(): SongLibrarySongUiModel {
    // Either flag is enough to count a song as already orderable. Adding is allowed only when the
    // song has a non-empty id and is not already orderable.
    val inOrderable = orderable || inOrderableSongList
    val artistText = artists.orEmpty()
        .mapNotNull { artist ->
            artist.artistName?.trim()?.takeIf { it.isNotEmpty() }
        }
        .distinct()
        .joinToString("/")
        .ifEmpty {
            mainArtistName.orEmpty().trim()
        }
    return SongLibrarySongUiModel(
        songId = songId.orEmpty(),
        title = songName.orEmpty(),
        artistText = artistText,
        durationText = duration.toDurationText(),
        coverUrl = coverUrl.orEmpty(),
        isFavorited = favorited,
        isInOrderableList = inOrderable,
        isAddEnabled = songId.orEmpty().isNotEmpty() && !inOrderable,
        durationMs = duration.toDurationMs()
    )
}

/**
 * Mirrors the DTO mapping for search beans, except that artist text comes from pickArtistText,
 * which does not trim names.
 */
fun PlayerSongSearchItemBean.toSongLibrarySongUiModel(): SongLibrarySongUiModel {
    val inOrderable = orderable || in_orderable_song_list
    return SongLibrarySongUiModel(
        songId = song_id.orEmpty(),
        title = song_name.orEmpty(),
        artistText = pickArtistText(),
        durationText = duration.toDurationText(),
        coverUrl = cover_url.orEmpty(),
        isFavorited = favorited,
        isInOrderableList = inOrderable,
        isAddEnabled = song_id.orEmpty().isNotEmpty() && !inOrderable,
        durationMs = duration.toDurationMs()
    )
}

/**
 * Items come from the orderable list, so they are always marked as in it and can never be added
 * again. Only empty artist strings are dropped; the names are not trimmed.
 */
fun PlayerSongOrderableItemBean.toSongLibrarySongUiModel(): SongLibrarySongUiModel {
    return SongLibrarySongUiModel(
        songId = song_id.orEmpty(),
        title = song_name.orEmpty(),
        artistText = artist_list.orEmpty()
            .filter { it.isNotEmpty() }
            .distinct()
            .joinToString("/")
            .ifEmpty { "" },
        durationText = duration.toDurationText(),
        coverUrl = cover_url.orEmpty(),
        isFavorited = favorited,
        isInOrderableList = true,
        isAddEnabled = false,
        durationMs = duration.toDurationMs()
    )
}

/**
 * Minutes are not wrapped into hours: 125 gives "2:05", 3725 gives "62:05", and -5 gives "0:00".
 */
private fun Int.toDurationText(): String {
    val safeSeconds = coerceAtLeast(0)
    val minutes = safeSeconds / 60
    val seconds = safeSeconds % 60
    return "$minutes:${seconds.toString().padStart(2, '0')}"
}

/**
 * Multiplying by a Long literal makes the result a Long, so large second counts do not overflow
 * Int.
 */
private fun Int.toDurationMs(): Long {
    return coerceAtLeast(0) * 1000L
}

/**
 * Takes the first Unicode code point, so a surrogate pair such as an emoji is not split. The
 * singer mapper calls this only on trimmed, non-empty names.
 */
private fun String.firstCodePoint(): String {
    val endIndex = offsetByCodePoints(0, 1)
    return substring(0, endIndex)
}

/**
 * Unlike the DTO path, names here are not trimmed, so " A" and "A" both survive distinct(). The
 * main artist name fallback is not trimmed either.
 */
private fun PlayerSongSearchItemBean.pickArtistText(): String {
    return artist_list.orEmpty()
        .mapNotNull { artist ->
            artist.artist_name?.takeIf { it.isNotEmpty() }
        }
        .distinct()
        .joinToString("/")
        .ifEmpty {
            main_artist_name.orEmpty()
        }
}

private const val MAX_SUGGEST_COUNT = 30

private const val MAX_SINGER_COUNT = 20
