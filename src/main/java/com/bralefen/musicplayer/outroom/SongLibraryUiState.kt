/*
 * Holds everything the song-library settings screen shows as one immutable value: header texts,
 * the selected main tab, content for each tab with its own empty message, search state, an
 * optional remove dialog and the preview player state. Changes are made by copying with new
 * fields.
 */
package com.bralefen.musicplayer.outroom

data class SongLibraryUiState(
    val title: String = "歌单设置",
    val description: String = "添加歌单后个人资料卡里所有人可见，开播后观众才可以点歌哦",
    val selectedTab: SongLibraryMainTab = SongLibraryMainTab.LIBRARY,
    val searchHint: String = "搜索歌曲/歌手",
    val libraryCategories: SongLibraryCategoryUiState = SongLibraryCategoryUiState(),
    val libraryContentCategory: String? = null,
    val libraryContent: SongLibraryTabContentUiState = SongLibraryTabContentUiState(
        emptyMessage = "暂无歌曲"
    ),
    val singerContent: SongLibrarySingerContentUiState = SongLibrarySingerContentUiState(),
    val searchState: SongSearchUiState = SongSearchUiState(),
    val playlistContent: SongLibraryTabContentUiState = SongLibraryTabContentUiState(
        emptyMessage = "你还没有创建歌单哦～"
    ),
    val favoriteContent: SongLibraryTabContentUiState = SongLibraryTabContentUiState(
        emptyMessage = "你还没有收藏歌曲哦～"
    ),
    val removeDialogState: SongRemoveDialogUiState? = null,
    val playerState: SongPreviewPlayerUiState = SongPreviewPlayerUiState()
) {
    /**
     * These three read through to searchState and store nothing themselves, so one copy of
     * searchState updates all of them together.
     */
    val isSearchMode: Boolean
        get() = searchState.isActive

    val searchKeyword: String
        get() = searchState.input

    val searchContent: SongLibraryTabContentUiState
        get() = searchState.resultContent
}
