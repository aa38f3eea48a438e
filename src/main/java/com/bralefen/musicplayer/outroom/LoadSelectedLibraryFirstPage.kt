/*
 * Loads the first page of the selected library tab. The singers tab gets recommended singers and
 * every other tab gets songs from offset 0. The result goes to the matching song or singer setter,
 * tagged with the tab and request generation so those setters can match it against the current
 * request. The failure branch repeats the same tab test, so a singers failure goes to the singer
 * error setter and any other tab's failure goes to the library error setter.
 */
package com.bralefen.musicplayer.outroom

internal suspend fun SongLibraryViewModel.loadSelectedLibraryFirstPage(
    selectedLibraryTab: String,
    libraryRequestGeneration: Long
) {
    runSuspendCatching {
        loadFirstPageForCategory(selectedLibraryTab)
    }.onSuccess { firstPage ->
        when (firstPage) {
            is LibraryFirstPage.Songs -> setLibraryFirstPageResult(
                category = selectedLibraryTab,
                requestGeneration = libraryRequestGeneration,
                result = firstPage.result
            )

            is LibraryFirstPage.Singers -> setSingerFirstPageResult(
                category = selectedLibraryTab,
                requestGeneration = libraryRequestGeneration,
                singers = firstPage.items
            )
        }
    }.onFailure { throwable ->
        if (selectedLibraryTab == "歌手") {
            // Singer failures are logged here directly and get no user message.
            logFailure(throwable, "singer_first_page")
            setSingerFirstPageError(selectedLibraryTab, libraryRequestGeneration)
        } else {
            // Song-tab failures become a user-facing message from the throwable, using the fixed
            // fallback text when needed.
            setLibraryFirstPageError(
                category = selectedLibraryTab,
                requestGeneration = libraryRequestGeneration,
                message = throwable.toUserMessage(
                    fallbackMessage = "曲库加载失败",
                    operation = "library_first_page"
                )
            )
        }
    }
}

/**
 * This tab test must stay in step with the one in the failure branch above, or failures would
 * reach the wrong error setter.
 */
private suspend fun SongLibraryViewModel.loadFirstPageForCategory(
    selectedLibraryTab: String
): LibraryFirstPage {
    return if (selectedLibraryTab == "歌手") {
        LibraryFirstPage.Singers(
            items = dataSource.loadRecommendedSingers()
        )
    } else {
        // The scene id comes from the view model, and offset 0 always requests the first page.
        LibraryFirstPage.Songs(
            result = dataSource.loadLibrarySongs(
                sceneId = sceneId,
                category = selectedLibraryTab,
                offset = 0
            )
        )
    }
}
