/*
 * Builds fixed song library UI states for previews, each a full SongLibraryUiState. Private
 * helpers make the category list, a player state and song models. defaultState assembles the
 * library tab from them. Every other public builder starts from defaultState, or from
 * playlistListState for the remove dialog, then replaces only the tab, content, dialog or search
 * fields it needs.
 */
package com.bralefen.musicplayer.outroom

internal object SongLibraryPreviewData {
    /**
     * Each category's category equals its name, and only the first item has its isDefault flag set.
     */
    private fun previewCategories(): SongLibraryCategoryUiState {
        // Order matters: first() becomes the default selection, and last() is the singer category
        // that singerState selects.
        val items = listOf(
            SongLibraryCategoryUiModel(
                name = "推荐",
                category = "推荐",
                isDefault = true
            ),
            SongLibraryCategoryUiModel(
                name = "热门",
                category = "热门",
                isDefault = false
            ),
            SongLibraryCategoryUiModel(
                name = "歌手",
                category = "歌手",
                isDefault = false
            )
        )
        // isLoaded is true and the selection is the first item, the one flagged isDefault, so
        // previews show the category bar already loaded with it active.
        return SongLibraryCategoryUiState(
            isLoaded = true,
            items = items,
            selectedCategory = items.first()
        )
    }

    private fun previewPlayerState(): SongPreviewPlayerUiState {
        // No field is set, so every state uses the player's constructor defaults.
        return SongPreviewPlayerUiState()
    }

    /**
     * isAddEnabled is always the inverse of isInOrderableList, and durationMs is always derived
     * from durationText, so the two duration fields cannot disagree.
     */
    private fun previewSong(
        songId: String,
        title: String = "人间共鸣",
        artistText: String = "李健",
        durationText: String = "4:19",
        isFavorited: Boolean,
        isInOrderableList: Boolean
    ): SongLibrarySongUiModel {
        return SongLibrarySongUiModel(
            songId = songId,
            title = title,
            artistText = artistText,
            durationText = durationText,
            coverUrl = "",
            isFavorited = isFavorited,
            isInOrderableList = isInOrderableList,
            isAddEnabled = !isInOrderableList,
            durationMs = durationText.toPreviewDurationMs()
        )
    }

    /**
     * The other states copy this one, so a change here shows up in all of them. Its two songs
     * cover both favorited and orderable combinations, and offset equals the item count of 2.
     */
    fun defaultState(): SongLibraryUiState {
        // libraryContentCategory "推荐" equals the category of the selected first item, keeping
        // content and category bar in step. Favorite, playlist, singer and search fields keep
        // their constructor defaults for the other builders to fill.
        return SongLibraryUiState(
            selectedTab = SongLibraryMainTab.LIBRARY,
            libraryCategories = previewCategories(),
            libraryContentCategory = "推荐",
            libraryContent = SongLibraryTabContentUiState(
                songs = listOf(
                    previewSong("preview-song-1", isFavorited = false, isInOrderableList = false),
                    previewSong("preview-song-2", isFavorited = true, isInOrderableList = true)
                ),
                isLoaded = true,
                offset = 2,
                emptyMessage = "暂无歌曲"
            ),
            playerState = previewPlayerState()
        )
    }

    fun favoriteState(): SongLibraryUiState {
        // Only the tab and favoriteContent change; libraryContent keeps the two default songs.
        // Both favorite songs are favorited, one orderable and one not.
        return defaultState().copy(
            selectedTab = SongLibraryMainTab.FAVORITE,
            favoriteContent = SongLibraryTabContentUiState(
                songs = listOf(
                    previewSong("preview-favorite-1", isFavorited = true, isInOrderableList = false),
                    previewSong("preview-favorite-2", title = "稻香", artistText = "周杰伦", durationText = "3:43", isFavorited = true, isInOrderableList = true)
                ),
                isLoaded = true,
                offset = 2,
                emptyMessage = "你还没有收藏歌曲哦～"
            )
        )
    }

    fun longTextState(): SongLibraryUiState {
        // selectedTab stays LIBRARY. The first song has a very long title, five slash-separated
        // artists and a two-digit minute duration, while the second keeps the default texts beside
        // it.
        return defaultState().copy(
            libraryContent = SongLibraryTabContentUiState(
                songs = listOf(
                    previewSong(
                        songId = "preview-long-1",
                        title = "这是一首用于检查超长歌曲名称截断表现的测试歌曲标题",
                        artistText = "李健/周深/孙燕姿/陈奕迅/张惠妹",
                        durationText = "12:58",
                        isFavorited = false,
                        isInOrderableList = false
                    ),
                    previewSong("preview-long-2", isFavorited = true, isInOrderableList = true)
                ),
                isLoaded = true,
                offset = 2,
                emptyMessage = "暂无歌曲"
            )
        )
    }

    /**
     * songs and offset keep their defaults, leaving only isLoaded and the empty text
     * set.
     */
    fun playlistEmptyState(): SongLibraryUiState {
        // Switches to PLAYLIST while libraryContent still holds the default songs, so only the
        // playlist tab shows as empty.
        return defaultState().copy(
            selectedTab = SongLibraryMainTab.PLAYLIST,
            playlistContent = SongLibraryTabContentUiState(
                isLoaded = true,
                emptyMessage = "你还没有创建歌单哦～"
            )
        )
    }

    fun playlistListState(): SongLibraryUiState {
        // Both songs are orderable, so isAddEnabled is false on each; they differ in favorite
        // flag, title, artist and duration.
        return defaultState().copy(
            selectedTab = SongLibraryMainTab.PLAYLIST,
            playlistContent = SongLibraryTabContentUiState(
                songs = listOf(
                    previewSong("preview-playlist-1", isFavorited = true, isInOrderableList = true),
                    previewSong("preview-playlist-2", title = "稻香", artistText = "周杰伦", durationText = "3:43", isFavorited = false, isInOrderableList = true)
                ),
                isLoaded = true,
                offset = 2,
                emptyMessage = "你还没有创建歌单哦～"
            )
        )
    }

    fun removeDialogState(): SongLibraryUiState {
        // Built on its own with a separate id, favorited and orderable, to serve as the dialog's
        // song.
        val songModel = previewSong("preview-remove-1", isFavorited = true, isInOrderableList = true)
        // Copying playlistListState keeps the PLAYLIST tab and its two songs behind the dialog.
        return playlistListState().copy(
            removeDialogState = SongRemoveDialogUiState(
                song = songModel
            )
        )
    }

    /**
     * Only the history is filled; input and stage keep their defaults.
     */
    fun searchHistoryState(): SongLibraryUiState {
        // selectedTab stays LIBRARY, so search is shown active over the default library content.
        return defaultState().copy(
            searchState = SongSearchUiState(
                isActive = true,
                history = listOf("晴天", "稻香", "周杰伦", "陈奕迅")
            )
        )
    }

    fun searchSuggestState(): SongLibraryUiState {
        // Each suggestion begins with the typed input "晴". stage is set to SUGGEST explicitly,
        // since otherwise it would keep its default, as in searchHistoryState.
        return defaultState().copy(
            searchState = SongSearchUiState(
                isActive = true,
                input = "晴",
                stage = com.bralefen.musicplayer.outroom.SongSearchStage.SUGGEST,
                suggestions = listOf("晴天", "晴朗的一天", "晴空")
            )
        )
    }

    /**
     * libraryContentCategory must match the category of the chosen category, which here is the last
     * item. Each singer's stableKey and artistId carry the same value.
     */
    fun singerState(): SongLibraryUiState {
        // This is a fresh previewCategories() call; because the items are data classes,
        // lastCategory equals the matching item in the copied list.
        val lastCategory = previewCategories().items.last()
        // libraryContent still holds the default songs. singerContent adds three singers whose
        // initial is the first character of artistName.
        return defaultState().copy(
            libraryCategories = previewCategories().copy(
                selectedCategory = lastCategory
            ),
            libraryContentCategory = "歌手",
            singerContent = SongLibrarySingerContentUiState(
                isLoaded = true,
                singers = listOf(
                    SongLibrarySingerUiModel(
                        stableKey = "1",
                        artistId = "1",
                        artistName = "周杰伦",
                        initial = "周"
                    ),
                    SongLibrarySingerUiModel(
                        stableKey = "2",
                        artistId = "2",
                        artistName = "陈奕迅",
                        initial = "陈"
                    ),
                    SongLibrarySingerUiModel(
                        stableKey = "3",
                        artistId = "3",
                        artistName = "孙燕姿",
                        initial = "孙"
                    )
                )
            )
        )
    }
}
