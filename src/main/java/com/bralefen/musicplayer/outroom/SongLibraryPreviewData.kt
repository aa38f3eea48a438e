package com.bralefen.musicplayer.outroom

/**
 * Fixed sample states built only from literals, for rendering screens without loading any data.
 */
private object SongLibraryPreviewData {
    /**
     * Each category's id equals its title, and only the first item has its selected flag set.
     */
    private fun previewCategories(): SongLibraryCategoryUiState {
        val items = listOf(
            SongLibraryCategoryUiModel(
                categoryId = "推荐",
                title = "推荐",
                selected = true
            ),
            SongLibraryCategoryUiModel(
                categoryId = "热门",
                title = "热门",
                selected = false
            ),
            SongLibraryCategoryUiModel(
                categoryId = "歌手",
                title = "歌手",
                selected = false
            )
        )
        // selectedCategory is items.first(), so it agrees with the one item marked selected.
        return SongLibraryCategoryUiState(
            hasLoaded = true,
            items = items,
            selectedCategory = items.first()
        )
    }

    private fun previewPlayerState(): SongPreviewPlayerUiState {
        return SongPreviewPlayerUiState()
    }

    /**
     * canRecommend is always the inverse of isInOrderableList, and durationMs is always derived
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
            canRecommend = !isInOrderableList,
            durationMs = durationText.toPreviewDurationMs()
        )
    }

    /**
     * The other states copy this one, so a change here shows up in all of them. Its two songs
     * cover both favorited and orderable combinations, and nextOffset equals the item count of 2.
     */
    fun defaultState(): SongLibraryUiState {
        return SongLibraryUiState(
            mainTab = SongLibraryMainTab.LIBRARY,
            recommendCategories = previewCategories(),
            selectedRecommendCategory = "推荐",
            libraryTabState = SongLibraryTabContentUiState(
                remoteItems = listOf(
                    previewSong("preview-song-1", isFavorited = false, isInOrderableList = false),
                    previewSong("preview-song-2", isFavorited = true, isInOrderableList = true)
                ),
                hasLoaded = true,
                nextOffset = 2,
                emptyText = "暂无歌曲"
            ),
            playerState = previewPlayerState()
        )
    }

    /**
     * Only the main tab and the favorite tab change; the library tab keeps the default songs.
     */
    fun favoriteState(): SongLibraryUiState {
        return defaultState().copy(
            mainTab = SongLibraryMainTab.FAVORITE,
            favoriteTabState = SongLibraryTabContentUiState(
                remoteItems = listOf(
                    previewSong("preview-favorite-1", isFavorited = true, isInOrderableList = false),
                    previewSong("preview-favorite-2", title = "稻香", artistText = "周杰伦", durationText = "3:43", isFavorited = true, isInOrderableList = true)
                ),
                hasLoaded = true,
                nextOffset = 2,
                emptyText = "你还没有收藏歌曲哦～"
            )
        )
    }

    /**
     * The main tab stays LIBRARY. Only the first song gets an overlong title and a multi-artist
     * line, so its layout can be compared with a normal row.
     */
    fun longTextState(): SongLibraryUiState {
        return defaultState().copy(
            libraryTabState = SongLibraryTabContentUiState(
                remoteItems = listOf(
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
                hasLoaded = true,
                nextOffset = 2,
                emptyText = "暂无歌曲"
            )
        )
    }

    /**
     * remoteItems and nextOffset keep their defaults, leaving only hasLoaded and the empty text
     * set.
     */
    fun playlistEmptyState(): SongLibraryUiState {
        return defaultState().copy(
            mainTab = SongLibraryMainTab.PLAYLIST,
            playlistTabState = SongLibraryTabContentUiState(
                hasLoaded = true,
                emptyText = "你还没有创建歌单哦～"
            )
        )
    }

    fun playlistListState(): SongLibraryUiState {
        return defaultState().copy(
            mainTab = SongLibraryMainTab.PLAYLIST,
            playlistTabState = SongLibraryTabContentUiState(
                remoteItems = listOf(
                    previewSong("preview-playlist-1", isFavorited = true, isInOrderableList = true),
                    previewSong("preview-playlist-2", title = "稻香", artistText = "周杰伦", durationText = "3:43", isFavorited = false, isInOrderableList = true)
                ),
                hasLoaded = true,
                nextOffset = 2,
                emptyText = "你还没有创建歌单哦～"
            )
        )
    }

    /**
     * The dialog's song is a separate instance, not an item of the list. It sits on
     * playlistListState, so the dialog appears over the playlist tab.
     */
    fun removeDialogState(): SongLibraryUiState {
        val songModel = previewSong("preview-remove-1", isFavorited = true, isInOrderableList = true)
        return playlistListState().copy(
            songRemoveDialogState = SongRemoveDialogUiState(
                songModel = songModel
            )
        )
    }

    /**
     * Only the history is filled; query and stage keep their defaults.
     */
    fun searchHistoryState(): SongLibraryUiState {
        return defaultState().copy(
            searchState = SongSearchUiState(
                isSearchVisible = true,
                historyKeywords = listOf("晴天", "稻香", "周杰伦", "陈奕迅")
            )
        )
    }

    /**
     * A one-character query with stage SUGGEST shows the suggestion list instead of history.
     */
    fun searchSuggestState(): SongLibraryUiState {
        return defaultState().copy(
            searchState = SongSearchUiState(
                isSearchVisible = true,
                query = "晴",
                stage = com.bralefen.musicplayer.outroom.SongSearchStage.SUGGEST,
                suggestions = listOf("晴天", "晴朗的一天", "晴空")
            )
        )
    }

    /**
     * selectedRecommendCategory must match the id of the chosen category, which here is the last
     * item. Each singer's id and singerId carry the same value.
     */
    fun singerState(): SongLibraryUiState {
        val lastCategory = previewCategories().items.last()
        return defaultState().copy(
            recommendCategories = previewCategories().copy(
                selectedCategory = lastCategory
            ),
            selectedRecommendCategory = "歌手",
            singerTabState = SongLibrarySingerContentUiState(
                hasLoaded = true,
                items = listOf(
                    SongLibrarySingerUiModel(
                        id = "1",
                        singerId = "1",
                        name = "周杰伦",
                        avatarText = "周"
                    ),
                    SongLibrarySingerUiModel(
                        id = "2",
                        singerId = "2",
                        name = "陈奕迅",
                        avatarText = "陈"
                    ),
                    SongLibrarySingerUiModel(
                        id = "3",
                        singerId = "3",
                        name = "孙燕姿",
                        avatarText = "孙"
                    )
                )
            )
        )
    }
}
