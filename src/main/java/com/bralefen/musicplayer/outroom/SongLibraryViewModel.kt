/*
 * Drives a song library screen. It loads categories, library pages, a playlist tab and a favorites
 * tab, and runs a search flow with history, suggestions and paged results. It also applies add,
 * remove and favorite changes and controls a short song preview through the playback controller.
 * Every visible value lives in one immutable SongLibraryUiState held in _uiState; each action
 * copies it through update, and one-off toasts go out through a buffered event channel. Requests
 * run in viewModelScope, and each request family keeps a Job plus a generation counter that its
 * cancel function bumps, so a late response compares its captured generation and key with the
 * current state and is dropped when stale. Only the first initialize call starts loading, and
 * onCleared tears down the jobs, the history writer and the player.
 */
package com.bralefen.musicplayer.outroom

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.engine.logfile.logError
import com.bralefen.core.network.ApiException
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.CancellationException

/**
 * The data sources do the network work, currentUserIdProvider supplies the id that playlist and
 * favorite calls need, and playbackController plays previews. searchHistoryStore defaults to
 * InMemorySongSearchHistoryStore when the caller passes none.
 */
class SongLibraryViewModel(
    internal val dataSource: SongLibraryDataSource,
    private val currentUserIdProvider: CurrentUserIdProvider,
    private val previewDataSource: SongPreviewDataSource,
    private val playbackController: SongPreviewPlaybackController,
    internal val searchHistoryStore: SongSearchHistoryStore = InMemorySongSearchHistoryStore()
) : ViewModel() {

    /**
     * Every mutation goes through update with a copy. Under contention the update lambda may run
     * more than once, so the lambdas here only compute a new state and do no other work. The field
     * is internal, so code in the same module can read or set it directly.
     */
    internal val _uiState = MutableStateFlow(SongLibraryUiState())
    val uiState: StateFlow<SongLibraryUiState> = _uiState.asStateFlow()

    /**
     * BUFFERED capacity lets several toasts queue while nothing collects. receiveAsFlow hands each
     * event to a single collector, so two collectors would split the toasts between them rather
     * than both receiving every one.
     */
    private val uiEventChannel = Channel<SongLibraryUiEvent>(Channel.BUFFERED)
    val uiEvents: Flow<SongLibraryUiEvent> = uiEventChannel.receiveAsFlow()

    /**
     * With UNLIMITED capacity, trySend never fails for lack of room. History records and clears
     * are therefore queued in call order and written one after another by the single consumer
     * started in init. After onCleared closes the channel, trySend fails and its result is
     * ignored.
     */
    private val historyMutationChannel = Channel<SearchHistoryMutation>(Channel.UNLIMITED)

    /**
     * Song ids whose favorite toggle is in flight. onFavoriteClick adds the id before launching
     * and removes it in finally, so a second tap on the same song while the first call runs is
     * ignored.
     */
    private val favoriteMutationSongIds = mutableSetOf<String>()
    /**
     * Local playlist changes keyed by song id: a model for a song added here, or null for a song
     * removed here. The insertion order of the linked map decides the order in which added songs
     * missing from a server page are put in front by applyPlaylistRowOverrides.
     */
    private val playlistMembershipOverrides = linkedMapOf<String, SongLibrarySongUiModel?>()
    /**
     * The last favorite state this view model set for each song id. applyPlaylistSongOverrides
     * lets it win over the value a playlist response carries.
     */
    private val playlistFavoriteOverrides = mutableMapOf<String, Boolean>()

    /**
     * The scene passed to initialize and forwarded on library, playlist, search and preview
     * requests; it is null when the caller gives none.
     */
    internal var sceneId: String? = null
        private set
    /**
     * Guards initialize so that only its first call starts loading.
     */
    private var initialized = false
    /**
     * The song whose preview the player bar shows. Toggles and failure titles read it, and
     * resetPreviewToEmpty clears it.
     */
    private var selectedPreviewSong: SongLibrarySongUiModel? = null
    private var categoryRequestJob: Job? = null
    private var libraryRequestJob: Job? = null
    /**
     * Each generation counter is bumped by its matching cancel function. A request captures the
     * value when it starts and applies its result only if the counter still holds that value.
     * Example: a library page starts with generation 4; the user switches category,
     * cancelLibraryRequest makes it 5, and the late page for 4 is ignored.
     */
    private var libraryRequestGeneration = 0L
    private var searchRequestJob: Job? = null
    private var searchRequestGeneration = 0L
    /**
     * The key of the search request whose results may still be applied. cancelSearchRequest clears
     * it, and isCurrentSearchRequest compares against it.
     */
    private var activeSearchRequestKey: SongSearchRequestKey? = null
    private var historyReadJob: Job? = null
    private var historyReadGeneration = 0L
    private var previewRequestJob: Job? = null
    private var previewRequestGeneration = 0L
    /**
     * The job of the position-sampling loop started by startProgressSampling.
     */
    private var progressJob: Job? = null

    init {
        // A single writer for search history takes mutations one at a time in the order they were
        // sent, so a Clear sent after a Record is written after it. The loop ends when onCleared
        // closes the channel or when viewModelScope is cancelled.
        viewModelScope.launch {
            for (mutation in historyMutationChannel) {
                // record and clear both return the list to show afterwards. On failure the write
                // is logged and the history already in state is kept; for a clear, that is the
                // empty list onClearSearchHistory set beforehand.
                val values = runSuspendCatching {
                    when (mutation) {
                        is SearchHistoryMutation.Record -> searchHistoryStore.record(mutation.dimension, mutation.value)
                        is SearchHistoryMutation.Clear -> searchHistoryStore.clear(mutation.dimension)
                    }
                }.getOrElse { throwable ->
                    logFailure(throwable, ACTION_HISTORY_WRITE)
                    _uiState.value.searchState.history
                }
                // The result is applied only while the user is still on the mutation's dimension.
                // Switching dimensions while a write runs leaves the newly shown dimension's list
                // untouched.
                _uiState.update { state ->
                    if (state.searchState.dimension != mutation.dimension) {
                        state
                    } else {
                        state.copy(
                            searchState = state.searchState.copy(history = values)
                        )
                    }
                }
            }
        }
        // The controller reports playback changes through this listener. onCleared sets it back to
        // null before release, so later controller events no longer reach this view model through
        // it.
        playbackController.listener = object : SongPreviewPlaybackController.Listener {
            override fun onPlaybackActivityChanged(snapshot: SongPreviewPlaybackSnapshot) {
                handlePlaybackActivityChanged(snapshot)
            }

            override fun onPlaybackEnded() {
                handlePlaybackEnded()
            }

            // Player errors use the generic preview message. handlePreviewFailure ignores them
            // when no song is active or the phase is already ERROR.
            override fun onPlaybackError() {
                handlePreviewFailure(PREVIEW_FAILED_MESSAGE)
            }
        }
    }

    /**
     * Later calls change nothing and keep the first sceneId. The first call starts the category
     * load, which requests the first library page once a category is chosen, and it preloads the
     * PLAYLIST tab whichever tab is selected.
     */
    fun initialize(sceneId: String?) {
        if (initialized) return
        initialized = true
        this.sceneId = sceneId
        loadLibraryCategories()
        loadTabIfNeeded(SongLibraryMainTab.PLAYLIST)
    }

    /**
     * Selecting a tab shows it at once and loads it only if it has neither loaded nor started
     * loading. A tab whose first load failed stays unloaded, so clicking it again retries.
     */
    fun onTabClick(tab: SongLibraryMainTab) {
        _uiState.update { it.copy(selectedTab = tab) }
        loadTabIfNeeded(tab)
    }

    /**
     * Ignored while the tab is loading or loading more. For LIBRARY in search mode, the search
     * reruns only at the RESULT stage, since HISTORY and SUGGEST have no page to retry.
     */
    fun retry(tab: SongLibraryMainTab) {
        val content = contentFor(_uiState.value, tab)
        if (content.isLoading || content.isLoadingMore) return
        when (tab) {
            SongLibraryMainTab.LIBRARY -> {
                if (_uiState.value.isSearchMode) {
                    if (_uiState.value.searchState.stage == SongSearchStage.RESULT) {
                        onSearchConfirm()
                    }
                } else {
                    loadSelectedLibraryFirstPage()
                }
            }
            SongLibraryMainTab.PLAYLIST -> loadPlaylistSongs()
            SongLibraryMainTab.FAVORITE -> loadFavoriteSongs()
        }
    }

    /**
     * Only a loaded tab with more pages and no request running can page. LIBRARY pages search
     * results in search mode at RESULT, library songs outside search mode, and nothing at other
     * search stages. PLAYLIST and FAVORITE go through loadPage with the stored offset and append
     * the page with no staleness check.
     */
    fun loadMore(tab: SongLibraryMainTab) {
        val content = contentFor(_uiState.value, tab)
        if (!content.isLoaded || !content.hasMore || content.isLoading || content.isLoadingMore) return
        if (tab == SongLibraryMainTab.LIBRARY) {
            if (_uiState.value.isSearchMode && _uiState.value.searchState.stage == SongSearchStage.RESULT) {
                loadMoreSearch(content)
            } else if (!_uiState.value.isSearchMode) {
                loadMoreLibrary(content)
            }
            return
        }
        setLoadMoreLoading(tab)
        viewModelScope.launch {
            // content.offset is the offset the previous page returned; if the first page returned
            // 20, this asks loadPage for offset 20.
            val result = runSuspendCatching { loadPage(tab, content.offset) }
            result.onSuccess { pageResult ->
                appendContentResult(tab, pageResult)
            }.onFailure { throwable ->
                val message = toUserMessage(
                    throwable = throwable,
                    fallbackMessage = loadFailedMessage(tab),
                    action = when (tab) {
                        SongLibraryMainTab.LIBRARY -> ACTION_LIBRARY_LOAD_MORE
                        SongLibraryMainTab.PLAYLIST -> ACTION_PLAYLIST_LOAD_MORE
                        SongLibraryMainTab.FAVORITE -> ACTION_FAVORITE_LOAD_MORE
                    }
                )
                // A non-network error that has a message is shown as it is, such as the one
                // loadPage throws when the user id is missing. Otherwise the tab's fallback text
                // is used.
                setLoadMoreError(tab, message)
                emitToast(message)
            }
        }
    }

    fun onLibraryCategoryClick(category: SongLibraryCategoryUiModel) {
        if (_uiState.value.libraryCategories.selectedCategory?.category == category.category) return
        // The old library request is cancelled before the state changes, so its response fails
        // isCurrentLibraryRequest. With search active, only the selected category and the search
        // dimension change, while libraryContentCategory keeps the old category; exitSearchMode
        // later uses that mismatch to see that the library must reload.
        cancelLibraryRequest()
        _uiState.update { state ->
            val searchState = state.searchState
            state.copy(
                libraryCategories = state.libraryCategories.copy(selectedCategory = category),
                libraryContentCategory = if (searchState.isActive) {
                    state.libraryContentCategory
                } else {
                    category.category
                },
                searchState = if (searchState.isActive) {
                    searchState.copy(
                        dimension = SongSearchDimension.defaultForCategory(category.category)
                    )
                } else {
                    searchState
                }
            )
        }
        // Reads the updated state. With search active, the current search stage reruns under the
        // new dimension; otherwise the first library page for the new category loads.
        if (_uiState.value.searchState.isActive) {
            reloadCurrentSearchStage()
        } else {
            loadSelectedLibraryFirstPage()
        }
    }

    /**
     * Blank artist names are ignored. The trimmed name becomes the search input under the ARTIST
     * dimension, and it is searched at once and recorded in history. The search request is
     * cancelled before the dimension changes, so no older response can match.
     */
    fun onSingerClick(singer: SongLibrarySingerUiModel) {
        val keyword = singer.artistName.trim()
        if (keyword.isEmpty()) return
        cancelSearchRequest()
        _uiState.update { state ->
            state.copy(
                searchState = state.searchState.copy(
                    isActive = true,
                    input = keyword,
                    dimension = SongSearchDimension.ARTIST
                )
            )
        }
        submitSearch(keyword = keyword, recordHistory = true)
    }

    /**
     * Does nothing when search is already open. It opens with empty input at the HISTORY stage,
     * using the default dimension for the selected category, and reads that dimension's history.
     */
    fun onSearchOpen() {
        if (_uiState.value.searchState.isActive) return
        val dimension = SongSearchDimension.defaultForCategory(
            _uiState.value.libraryCategories.selectedCategory?.category
        )
        _uiState.update { state ->
            state.copy(
                searchState = state.searchState.copy(
                    isActive = true,
                    input = "",
                    dimension = dimension,
                    stage = SongSearchStage.HISTORY,
                    suggestions = emptyList(),
                    isSuggestLoading = false
                )
            )
        }
        loadSearchHistory(dimension)
    }

    fun onCancelSearch() {
        exitSearchMode()
    }

    /**
     * The same dimension does nothing. Otherwise, pending search work is cancelled and the current
     * stage reloads, so results, suggestions or history follow the new dimension.
     */
    fun onSearchDimensionClick(dimension: SongSearchDimension) {
        if (_uiState.value.searchState.dimension == dimension) return
        cancelSearchRequest()
        _uiState.update { state ->
            state.copy(
                searchState = state.searchState.copy(
                    dimension = dimension
                )
            )
        }
        reloadCurrentSearchStage()
    }

    /**
     * Opening search sets the input to empty first, so an empty keyword on a closed search only
     * opens it and stops at the equality check below. The raw keyword is stored as input while
     * requests use the trimmed one; whitespace-only text counts as empty and shows history.
     */
    fun onSearchKeywordChange(keyword: String) {
        if (!_uiState.value.searchState.isActive) {
            onSearchOpen()
        }
        if (_uiState.value.searchState.input == keyword) return
        cancelSearchRequest()
        val trimmed = keyword.trim()
        // Old results are replaced by a fresh content state that keeps only emptyMessage.
        // isSuggestLoading is set here, so the loading indicator shows during the debounce.
        _uiState.update { state ->
            state.copy(
                searchState = state.searchState.copy(
                    input = keyword,
                    stage = if (trimmed.isEmpty()) SongSearchStage.HISTORY else SongSearchStage.SUGGEST,
                    suggestions = emptyList(),
                    isSuggestLoading = trimmed.isNotEmpty(),
                    resultContent = SongLibraryTabContentUiState(
                        emptyMessage = state.searchState.resultContent.emptyMessage
                    )
                )
            )
        }
        if (trimmed.isEmpty()) {
            loadSearchHistory(_uiState.value.searchState.dimension)
        } else {
            loadSearchSuggestions(trimmed)
        }
    }

    /**
     * Blank input such as "  " is turned into an empty keyword, which switches to history. If the
     * input is already exactly empty, nothing changes.
     */
    fun onSearchConfirm() {
        val input = _uiState.value.searchState.input
        if (input.trim().isEmpty()) {
            onSearchKeywordChange("")
        } else {
            submitSearch(keyword = input, recordHistory = true)
        }
    }

    /**
     * History and suggestion taps both put the trimmed value in the input and search it, recording
     * it in history again.
     */
    fun onSearchHistoryClick(keyword: String) {
        selectSearchValueAndSubmit(keyword, recordHistory = true)
    }

    fun onSearchSuggestionClick(keyword: String) {
        selectSearchValueAndSubmit(keyword, recordHistory = true)
    }

    /**
     * History is emptied in state at once, and the clear is queued for the writer coroutine. If
     * the write fails, the writer keeps this empty list.
     */
    fun onClearSearchHistory() {
        val dimension = _uiState.value.searchState.dimension
        _uiState.update { state ->
            state.copy(
                searchState = state.searchState.copy(history = emptyList())
            )
        }
        historyMutationChannel.trySend(SearchHistoryMutation.Clear(dimension))
    }

    /**
     * Songs with blank ids cannot be previewed. Tapping the song that is already active toggles it
     * according to its phase; any other song replaces the preview and starts loading it.
     */
    fun onSongClick(song: SongLibrarySongUiModel) {
        if (song.songId.isBlank()) return
        if (_uiState.value.playerState.activeSongId == song.songId) {
            toggleSelectedPreview()
        } else {
            selectAndLoadPreview(song)
        }
    }

    /**
     * The play button toggles only when some song is active.
     */
    fun onPlayerPlayClick() {
        if (_uiState.value.playerState.activeSongId == null) return
        toggleSelectedPreview()
    }

    /**
     * Only songs with isAddEnabled can be added. A true result records a local membership
     * override, marks the song in every list and shows the success toast. A false result or an
     * error shows the failure toast, with the error's own message where toUserMessage allows.
     */
    fun onAddToPlaylistClick(song: SongLibrarySongUiModel) {
        if (!song.isAddEnabled) return
        viewModelScope.launch {
            runSuspendCatching {
                addSongToPlaylist(song)
            }.onSuccess { added ->
                if (added) {
                    recordPlaylistAdded(song)
                    markSongAdded(song)
                    emitToast(ADD_PLAYLIST_SUCCESS_MESSAGE)
                } else {
                    emitToast(ADD_PLAYLIST_FAILED_MESSAGE)
                }
            }.onFailure { throwable ->
                emitToast(
                    toUserMessage(
                        throwable = throwable,
                        fallbackMessage = ADD_PLAYLIST_FAILED_MESSAGE,
                        action = ACTION_ADD_TO_PLAYLIST
                    )
                )
            }
        }
    }

    /**
     * Needs a non-blank song id and user id; a missing user id shows a toast instead. The returned
     * value is the new favorite state, which is stored as an override and spread to every list.
     */
    fun onFavoriteClick(song: SongLibrarySongUiModel) {
        val songId = song.songId
        if (songId.isBlank()) return
        val userId = currentUserIdOrNull()
        if (userId == null) {
            emitToast(USER_ID_MISSING_MESSAGE)
            return
        }
        // add returns false when this song is already being toggled, so overlapping taps send a
        // single call.
        if (!favoriteMutationSongIds.add(songId)) return
        viewModelScope.launch {
            // finally clears the in-flight mark even on failure or cancellation, so the song can
            // be toggled again.
            try {
                runSuspendCatching {
                    toggleFavorite(song, userId, songId)
                }.onSuccess { collected ->
                    recordFavoriteOverride(songId, collected)
                    updateFavoriteState(songId, collected, song)
                }.onFailure { throwable ->
                    emitToast(
                        toUserMessage(
                            throwable = throwable,
                            fallbackMessage = FAVORITE_FAILED_MESSAGE,
                            action = ACTION_FAVORITE_MUTATION
                        )
                    )
                }
            } finally {
                favoriteMutationSongIds.remove(songId)
            }
        }
    }

    /**
     * Only opens the confirmation dialog; nothing is removed until
     * onConfirmRemoveFromPlaylistClick.
     */
    fun onRemoveFromPlaylistClick(song: SongLibrarySongUiModel) {
        _uiState.update {
            it.copy(removeDialogState = SongRemoveDialogUiState(song = song))
        }
    }

    fun onDismissRemoveDialog() {
        _uiState.update { it.copy(removeDialogState = null) }
    }

    /**
     * Nothing happens without an open dialog, and isConfirming blocks a second confirm while the
     * call runs. The dialog closes on every outcome. A true result records a null membership
     * override and removes the song from the playlist, and the toast puts the song title in front
     * of the success suffix.
     */
    fun onConfirmRemoveFromPlaylistClick() {
        val dialog = _uiState.value.removeDialogState ?: return
        if (dialog.isConfirming) return
        _uiState.update {
            it.copy(removeDialogState = dialog.copy(isConfirming = true))
        }
        viewModelScope.launch {
            val songId = dialog.song.songId
            runSuspendCatching {
                dataSource.removeFromOrderableList(songId)
            }.onSuccess { removed ->
                _uiState.update { it.copy(removeDialogState = null) }
                if (removed) {
                    recordPlaylistRemoved(songId)
                    markSongRemoved(songId)
                    emitToast(dialog.song.title + REMOVE_PLAYLIST_SUCCESS_SUFFIX)
                } else {
                    emitToast(REMOVE_PLAYLIST_FAILED_MESSAGE)
                }
            }.onFailure { throwable ->
                _uiState.update { it.copy(removeDialogState = null) }
                emitToast(
                    toUserMessage(
                        throwable = throwable,
                        fallbackMessage = REMOVE_PLAYLIST_FAILED_MESSAGE,
                        action = ACTION_REMOVE_FROM_PLAYLIST
                    )
                )
            }
        }
    }

    /**
     * Called when the host stops. While the preview is active, the position is the controller's if
     * above zero, else the last sampled one. If that position reached the preview end, the preview
     * is cleared. Otherwise pending loads and sampling stop, and an active preview that is not
     * STOPPED or ERROR is kept as PAUSED at that position. The controller is released in both
     * cases.
     */
    fun onHostStopped() {
        val playerState = _uiState.value.playerState
        val position = when (playerState.phase) {
            SongPreviewPlaybackPhase.PLAYING,
            SongPreviewPlaybackPhase.PAUSED,
            SongPreviewPlaybackPhase.LOADING -> {
                playbackController.currentPositionMs
                    .takeIf { it > 0L }
                    ?: playerState.currentPositionMs
            }
            else -> playerState.currentPositionMs
        }
        // Example: if previewEndPositionMs gives 15000 and the controller is at 15200, the preview
        // is cleared instead of being kept as paused at its end.
        if (position >= previewEndPositionMs(playerState) && playerState.activeSongId != null) {
            resetPreviewToEmpty()
            playbackController.release()
            return
        }
        cancelPreviewRequest()
        stopProgressSampling()
        if (playerState.activeSongId != null &&
            playerState.phase != SongPreviewPlaybackPhase.STOPPED &&
            playerState.phase != SongPreviewPlaybackPhase.ERROR
        ) {
            // Keeping PAUSED with the position lets a later toggle go on from there;
            // toggleSelectedPreview reloads from currentPositionMs when the controller reports no
            // media.
            updatePlayerState {
                it.copy(
                    currentPositionMs = position,
                    phase = SongPreviewPlaybackPhase.PAUSED
                )
            }
        }
        playbackController.release()
    }

    /**
     * Stops every job family, closes the history channel so the writer loop ends, and detaches the
     * listener before releasing the controller.
     */
    override fun onCleared() {
        categoryRequestJob?.cancel()
        cancelLibraryRequest()
        cancelSearchRequest()
        cancelHistoryRead()
        historyMutationChannel.close()
        cancelPreviewRequest()
        stopProgressSampling()
        playbackController.listener = null
        playbackController.release()
        super.onCleared()
    }

    /**
     * Skipped while a category load is running. The chosen category is the first one marked
     * isDefault, else the last in the list. An empty list selects nothing and turns the library
     * content into an empty result. The search dimension is reset to the default for the chosen
     * category.
     */
    private fun loadLibraryCategories() {
        if (_uiState.value.libraryCategories.isLoading) return
        categoryRequestJob?.cancel()
        _uiState.update {
            it.copy(libraryCategories = it.libraryCategories.copy(isLoading = true, isLoaded = false))
        }
        categoryRequestJob = viewModelScope.launch {
            val result = runSuspendCatching { dataSource.loadLibraryCategories() }
            // Example: categories [A, B(default), C] select B; [A, C] with no default select C; an
            // empty list selects null.
            result.onSuccess { categories ->
                val selected = categories.firstOrNull { it.isDefault } ?: categories.lastOrNull()
                _uiState.update { state ->
                    state.copy(
                        libraryCategories = SongLibraryCategoryUiState(
                            items = categories,
                            selectedCategory = selected,
                            isLoaded = true
                        ),
                        libraryContentCategory = selected?.category,
                        libraryContent = if (selected == null) {
                            state.libraryContent.toEmptyLibraryResult()
                        } else {
                            state.libraryContent
                        },
                        searchState = state.searchState.copy(
                            dimension = SongSearchDimension.defaultForCategory(selected?.category)
                        )
                    )
                }
                // The first library page is requested only after the selection is in state,
                // because loadSelectedLibraryFirstPage reads the category from state.
                if (selected != null) {
                    loadSelectedLibraryFirstPage()
                }
            }.onFailure { throwable ->
                logFailure(throwable, ACTION_LIBRARY_CATEGORIES)
                // A failure still marks categories as loaded, with none in the list, so
                // loadTabIfNeeded does not retry them; the library shows an empty result.
                _uiState.update { state ->
                    state.copy(
                        libraryCategories = SongLibraryCategoryUiState(isLoaded = true),
                        libraryContent = state.libraryContent.toEmptyLibraryResult()
                    )
                }
            }
        }
    }

    /**
     * Skips tabs already loaded or loading. LIBRARY loads categories first if they are not loaded,
     * since its first page needs a selected category.
     */
    private fun loadTabIfNeeded(tab: SongLibraryMainTab) {
        val content = contentFor(_uiState.value, tab)
        if (content.isLoaded || content.isLoading) return
        when (tab) {
            SongLibraryMainTab.LIBRARY -> {
                if (!_uiState.value.libraryCategories.isLoaded) {
                    loadLibraryCategories()
                } else {
                    loadSelectedLibraryFirstPage()
                }
            }
            SongLibraryMainTab.PLAYLIST -> loadPlaylistSongs()
            SongLibraryMainTab.FAVORITE -> loadFavoriteSongs()
        }
    }

    /**
     * Returns when no category is selected. beginLibraryRequest cancels the running library job
     * and yields the new generation. The state switches to this category before launching, so the
     * response passes isCurrentLibraryRequest. For the "歌手" category the singer content is also
     * reset to loading.
     */
    private fun loadSelectedLibraryFirstPage() {
        val category = _uiState.value.libraryCategories.selectedCategory?.category ?: return
        val requestGeneration = beginLibraryRequest()
        _uiState.update { state ->
            state.copy(
                libraryContentCategory = category,
                libraryContent = state.libraryContent.resetForFirstPage(),
                singerContent = if (category == "歌手") {
                    SongLibrarySingerContentUiState(isLoading = true)
                } else {
                    state.singerContent
                }
            )
        }
        // Storing the job lets cancelLibraryRequest stop it when the category changes.
        libraryRequestJob = viewModelScope.launch {
            loadSelectedLibraryFirstPage(category, requestGeneration)
        }
    }

    /**
     * The "歌手" category does not page. The current generation is captured without a bump, so the
     * page is applied only if no newer library request has started; the offset captured here is
     * checked again on arrival.
     */
    private fun loadMoreLibrary(content: SongLibraryTabContentUiState) {
        val category = _uiState.value.libraryCategories.selectedCategory?.category ?: return
        if (category == "歌手") return
        val requestGeneration = libraryRequestGeneration
        val requestedOffset = content.offset
        setLoadMoreLoading(SongLibraryMainTab.LIBRARY)
        libraryRequestJob = viewModelScope.launch {
            val result = runSuspendCatching {
                dataSource.loadLibrarySongs(
                    sceneId = sceneId,
                    category = category,
                    offset = requestedOffset
                )
            }
            result.onSuccess { pageResult ->
                appendLibraryContentResult(category, requestGeneration, requestedOffset, pageResult)
            }.onFailure { throwable ->
                val message = toUserMessage(
                    throwable = throwable,
                    fallbackMessage = LIBRARY_LOAD_FAILED_MESSAGE,
                    action = ACTION_LIBRARY_LOAD_MORE
                )
                // The toast is sent only when the error was applied to a current request, so a
                // stale failure stays silent.
                if (setLibraryLoadMoreError(category, requestGeneration, requestedOffset, message)) {
                    uiEventChannel.send(SongLibraryUiEvent.Toast(message))
                }
            }
        }
    }

    /**
     * Without a user id the tab shows an error message instead of loading. The first page uses
     * offset 0 and goes through setContentResult, which merges local playlist overrides.
     */
    private fun loadPlaylistSongs() {
        val userId = currentUserIdOrNull()
        if (userId == null) {
            setContentError(SongLibraryMainTab.PLAYLIST, USER_ID_MISSING_MESSAGE)
            return
        }
        setContentLoading(SongLibraryMainTab.PLAYLIST)
        viewModelScope.launch {
            runSuspendCatching {
                dataSource.loadPlaylistSongs(targetUid = userId, sceneId = sceneId, offset = 0)
            }.onSuccess { result ->
                setContentResult(SongLibraryMainTab.PLAYLIST, result)
            }.onFailure { throwable ->
                setContentError(
                    SongLibraryMainTab.PLAYLIST,
                    toUserMessage(
                        throwable = throwable,
                        fallbackMessage = PLAYLIST_LOAD_FAILED_MESSAGE,
                        action = ACTION_PLAYLIST_FIRST_PAGE
                    )
                )
            }
        }
    }

    /**
     * Follows the same flow as the playlist: the first page is read for FAVORITE_OWNER_TYPE and
     * the user at offset 0, and missing user ids show an error instead.
     */
    private fun loadFavoriteSongs() {
        val userId = currentUserIdOrNull()
        if (userId == null) {
            setContentError(SongLibraryMainTab.FAVORITE, USER_ID_MISSING_MESSAGE)
            return
        }
        setContentLoading(SongLibraryMainTab.FAVORITE)
        viewModelScope.launch {
            runSuspendCatching {
                dataSource.loadFavoriteSongs(FAVORITE_OWNER_TYPE, userId, null, 0)
            }.onSuccess { result ->
                setContentResult(SongLibraryMainTab.FAVORITE, result)
            }.onFailure { throwable ->
                setContentError(
                    SongLibraryMainTab.FAVORITE,
                    toUserMessage(
                        throwable = throwable,
                        fallbackMessage = FAVORITE_LOAD_FAILED_MESSAGE,
                        action = ACTION_FAVORITE_FIRST_PAGE
                    )
                )
            }
        }
    }

    /**
     * Replaces the player bar with the new song at position 0 in LOADING before the load starts,
     * so toggleSelectedPreview treats it as loading until playback reports otherwise.
     */
    private fun selectAndLoadPreview(song: SongLibrarySongUiModel) {
        selectedPreviewSong = song
        _uiState.update {
            it.copy(
                playerState = SongPreviewPlayerUiState(
                    activeSongId = song.songId,
                    title = song.auditionTitle(),
                    subtitle = song.artistText,
                    currentPositionMs = 0L,
                    durationMs = song.durationMs,
                    phase = SongPreviewPlaybackPhase.LOADING
                )
            )
        }
        loadAndStartPreview(song, startPositionMs = 0L)
    }

    /**
     * Cancels any earlier load and sampling, then clamps the start into the preview range.
     * Example: with an end of 20000, a start of 25000 becomes 20000, which counts as finished and
     * clears the preview instead of loading it. The controller is cleared before the new load, so
     * the old clip stops.
     */
    private fun loadAndStartPreview(song: SongLibrarySongUiModel, startPositionMs: Long) {
        cancelPreviewRequest()
        stopProgressSampling()
        val safeStart = startPositionMs.coerceIn(0L, previewEndPositionMs(song))
        if (safeStart >= previewEndPositionMs(song)) {
            resetPreviewToEmpty()
            return
        }
        playbackController.stopAndClear()
        updatePlayerState {
            it.copy(
                title = song.auditionTitle(),
                subtitle = song.artistText,
                currentPositionMs = safeStart,
                phase = SongPreviewPlaybackPhase.LOADING
            )
        }
        // The pre-increment gives this load its own generation, above the one cancelPreviewRequest
        // just set. Once the plan arrives, a newer load or a switch to another song makes this one
        // skip starting.
        val requestGeneration = ++previewRequestGeneration
        previewRequestJob = viewModelScope.launch {
            try {
                val plan = previewDataSource.loadPreviewPlan(
                    sceneId = sceneId,
                    songId = song.songId
                )
                if (requestGeneration != previewRequestGeneration) return@launch
                if (_uiState.value.playerState.activeSongId != song.songId) return@launch
                playbackController.start(plan, safeStart, 30000L)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                if (requestGeneration == previewRequestGeneration) {
                    handlePreviewFailure(toPreviewUserMessage(throwable))
                }
            }
        }
    }

    /**
     * The position is read before sampling stops. At or past the end, the preview is cleared and
     * the controller is not paused. Otherwise the state becomes PAUSED first, and a failing pause
     * switches to ERROR.
     */
    private fun pausePreview() {
        val position = playbackController.currentPositionMs
        stopProgressSampling()
        if (savePausedOrStoppedPosition(position)) return
        runCatching { playbackController.pause() }
            .onFailure { handlePreviewFailure() }
    }

    /**
     * PLAYING is set before sampling starts, because the sampling loop exits at once unless the
     * phase is PLAYING.
     */
    private fun resumePreparedPreview() {
        updatePlayerState {
            it.copy(phase = SongPreviewPlaybackPhase.PLAYING)
        }
        startProgressSampling()
        runCatching { playbackController.play() }
            .onFailure { handlePreviewFailure() }
    }

    /**
     * Returns true when the position reached the preview end and the preview was cleared.
     * Otherwise it stores the position, floored at 0, as PAUSED and returns false; for example,
     * -50 is stored as 0.
     */
    private fun savePausedOrStoppedPosition(positionMs: Long): Boolean {
        val playerState = _uiState.value.playerState
        if (positionMs >= previewEndPositionMs(playerState)) {
            resetPreviewToEmpty()
            return true
        }
        updatePlayerState {
            it.copy(
                currentPositionMs = positionMs.coerceAtLeast(0L),
                phase = SongPreviewPlaybackPhase.PAUSED
            )
        }
        return false
    }

    /**
     * A full reset: the pending load and sampling stop, the selection is dropped, the player bar
     * returns to its defaults and the controller is cleared.
     */
    private fun resetPreviewToEmpty() {
        cancelPreviewRequest()
        stopProgressSampling()
        selectedPreviewSong = null
        _uiState.update {
            it.copy(playerState = SongPreviewPlayerUiState())
        }
        playbackController.stopAndClear()
    }

    /**
     * Cancelling during LOADING keeps the known position as PAUSED, taking the controller's if
     * above zero, else the state's, and clears the controller. If that position already reached
     * the end, the reset has cleared the controller itself.
     */
    private fun cancelLoadingPreview() {
        val knownPosition = playbackController.currentPositionMs
            .takeIf { it > 0L }
            ?: _uiState.value.playerState.currentPositionMs
        cancelPreviewRequest()
        stopProgressSampling()
        if (!savePausedOrStoppedPosition(knownPosition)) {
            playbackController.stopAndClear()
        }
    }

    /**
     * Bumping the generation makes a load that has already passed its suspension point skip its
     * start and its failure handling.
     */
    private fun cancelPreviewRequest() {
        previewRequestGeneration += 1
        previewRequestJob?.cancel()
        previewRequestJob = null
    }

    /**
     * Acts on the current phase: LOADING cancels to PAUSED, PLAYING pauses, and PAUSED resumes
     * loaded media or reloads from the saved position. STOPPED and ERROR restart from 0, and EMPTY
     * does nothing. Without a selected song, nothing happens.
     */
    private fun toggleSelectedPreview() {
        val song = selectedPreviewSong ?: return
        when (_uiState.value.playerState.phase) {
            SongPreviewPlaybackPhase.LOADING -> cancelLoadingPreview()
            SongPreviewPlaybackPhase.PLAYING -> pausePreview()
            SongPreviewPlaybackPhase.PAUSED -> {
                if (playbackController.hasMedia) {
                    resumePreparedPreview()
                } else {
                    loadAndStartPreview(song, _uiState.value.playerState.currentPositionMs)
                }
            }
            SongPreviewPlaybackPhase.EMPTY -> Unit
            SongPreviewPlaybackPhase.STOPPED,
            SongPreviewPlaybackPhase.ERROR -> loadAndStartPreview(song, 0L)
        }
    }

    /**
     * The guard keeps a single loop. Every PROGRESS_SAMPLE_INTERVAL_MS the controller position,
     * floored at 0, is copied into the state, and the loop ends on its own once the phase leaves
     * PLAYING.
     */
    private fun startProgressSampling() {
        if (progressJob?.isActive == true) return
        progressJob = viewModelScope.launch {
            while (isActive && _uiState.value.playerState.phase == SongPreviewPlaybackPhase.PLAYING) {
                val position = playbackController.currentPositionMs.coerceAtLeast(0L)
                updatePlayerState { it.copy(currentPositionMs = position) }
                delay(PROGRESS_SAMPLE_INTERVAL_MS)
            }
        }
    }

    /**
     * Cancelling and clearing the job lets the next start launch a fresh loop.
     */
    private fun stopProgressSampling() {
        progressJob?.cancel()
        progressJob = null
    }

    /**
     * Cancels the previous search work, then builds a SUGGEST key from the current state and takes
     * the new generation. Each keystroke cancels the waiting call, so typing three letters within
     * the debounce sends one request for the full text.
     */
    private fun loadSearchSuggestions(
        keyword: String,
        debounceMillis: Long = SEARCH_DEBOUNCE_MS
    ) {
        cancelSearchRequest()
        val key = searchRequestKey(_uiState.value, keyword, SongSearchStage.SUGGEST)
        val requestGeneration = searchRequestGeneration
        activeSearchRequestKey = key
        searchRequestJob = viewModelScope.launch {
            delay(debounceMillis)
            if (requestGeneration != searchRequestGeneration) return@launch
            // Suggestions apply only if the key still matches the state's input, dimension,
            // category and stage. A failure is logged and only clears the loading flag.
            runSuspendCatching {
                dataSource.searchSuggest(key.normalizedKeyword, key.dimension)
            }.onSuccess { suggestions ->
                _uiState.update { state ->
                    if (!isCurrentSearchRequest(key, requestGeneration, state)) return@update state
                    state.copy(
                        searchState = state.searchState.copy(
                            suggestions = suggestions,
                            isSuggestLoading = false
                        )
                    )
                }
            }.onFailure { throwable ->
                logFailure(throwable, ACTION_SEARCH_SUGGEST)
                _uiState.update { state ->
                    if (!isCurrentSearchRequest(key, requestGeneration, state)) return@update state
                    state.copy(
                        searchState = state.searchState.copy(isSuggestLoading = false)
                    )
                }
            }
        }
    }

    /**
     * Blank keywords are ignored. The key is built from the state before the update, with stage
     * RESULT and the trimmed keyword. The update then moves to RESULT, so isCurrentSearchRequest,
     * which trims the stored input, matches it. Example: input " rain " is stored as typed but
     * searched and recorded as "rain".
     */
    private fun submitSearch(keyword: String, recordHistory: Boolean) {
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) return
        cancelSearchRequest()
        val key = searchRequestKey(_uiState.value, trimmed, SongSearchStage.RESULT)
        val requestGeneration = searchRequestGeneration
        activeSearchRequestKey = key
        _uiState.update { state ->
            state.copy(
                searchState = state.searchState.copy(
                    isActive = true,
                    input = keyword,
                    stage = SongSearchStage.RESULT,
                    history = if (recordHistory) {
                        state.searchState.history.recordSearchHistory(trimmed)
                    } else {
                        state.searchState.history
                    },
                    suggestions = emptyList(),
                    isSuggestLoading = false,
                    resultContent = state.searchState.resultContent.resetForFirstPage()
                )
            )
        }
        // History is updated in state right away, and when recordHistory is true the record is
        // also queued for the writer under the key's dimension.
        if (recordHistory) {
            historyMutationChannel.trySend(SearchHistoryMutation.Record(key.dimension, trimmed))
        }
        // The first page always uses offset 0. On failure the results become an empty search
        // result, and a toast is sent only if this request is still current.
        searchRequestJob = viewModelScope.launch {
            val result = runSuspendCatching {
                dataSource.searchSongs(key.normalizedKeyword, key.dimension, sceneId, 0)
            }
            result.onSuccess { pageResult ->
                setSearchFirstPageResult(key, requestGeneration, pageResult)
            }.onFailure { throwable ->
                val message = toUserMessage(
                    throwable = throwable,
                    fallbackMessage = SEARCH_LOAD_FAILED_MESSAGE,
                    action = ACTION_SEARCH_FIRST_PAGE
                )
                if (setSearchFirstPageError(key, requestGeneration)) {
                    uiEventChannel.send(SongLibraryUiEvent.Toast(message))
                }
            }
        }
    }

    /**
     * Pages only the active RESULT request. The generation is captured without a bump, so any new
     * search or any dimension or keyword change makes this page stale. The loading flag is set
     * only while the request is still current.
     */
    private fun loadMoreSearch(content: SongLibraryTabContentUiState) {
        val requestKey = activeSearchRequestKey?.takeIf { it.stage == SongSearchStage.RESULT } ?: return
        val requestGeneration = searchRequestGeneration
        val requestedOffset = content.offset
        _uiState.update { state ->
            if (!isCurrentSearchRequest(requestKey, requestGeneration, state)) {
                return@update state
            }
            state.copy(
                searchState = state.searchState.copy(
                    resultContent = state.searchState.resultContent.copy(
                        isLoadingMore = true,
                        loadMoreErrorMessage = null
                    )
                )
            )
        }
        // The keyword and dimension come from the stored key, not the state, so the page uses the
        // same query as the first page.
        searchRequestJob = viewModelScope.launch {
            val result = runSuspendCatching {
                dataSource.searchSongs(requestKey.normalizedKeyword, requestKey.dimension, sceneId, requestedOffset)
            }
            result.onSuccess { pageResult ->
                appendSearchContentResult(requestKey, requestGeneration, requestedOffset, pageResult)
            }.onFailure { throwable ->
                val message = toUserMessage(
                    throwable = throwable,
                    fallbackMessage = SEARCH_LOAD_FAILED_MESSAGE,
                    action = ACTION_SEARCH_LOAD_MORE
                )
                if (setSearchLoadMoreError(requestKey, requestGeneration, requestedOffset, message)) {
                    uiEventChannel.send(SongLibraryUiEvent.Toast(message))
                }
            }
        }
    }

    /**
     * Each read bumps its own generation. The values apply only while search is open at the
     * HISTORY stage for the same dimension and no newer read has started. A failed read is logged
     * and the shown list stays.
     */
    private fun loadSearchHistory(dimension: SongSearchDimension) {
        cancelHistoryRead()
        val requestGeneration = historyReadGeneration
        historyReadJob = viewModelScope.launch {
            runSuspendCatching {
                searchHistoryStore.read(dimension)
            }.onSuccess { values ->
                _uiState.update { state ->
                    if (
                        requestGeneration == historyReadGeneration &&
                        state.searchState.isActive &&
                        state.searchState.dimension == dimension &&
                        state.searchState.stage == SongSearchStage.HISTORY
                    ) {
                        state.copy(searchState = state.searchState.copy(history = values))
                    } else {
                        state
                    }
                }
            }.onFailure { throwable ->
                logFailure(throwable, ACTION_HISTORY_READ)
            }
        }
    }

    /**
     * Unlike onSearchKeywordChange, the input is set to the trimmed value and no suggestion or
     * history load happens before the search.
     */
    private fun selectSearchValueAndSubmit(keyword: String, recordHistory: Boolean) {
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) return
        _uiState.update { state ->
            state.copy(searchState = state.searchState.copy(isActive = true, input = trimmed))
        }
        submitSearch(trimmed, recordHistory)
    }

    /**
     * Reruns whatever the user was looking at after a category or dimension change. Empty input
     * reloads history, RESULT searches again without adding to history, and any other stage
     * requests suggestions with no debounce, since no typing is in progress.
     */
    private fun reloadCurrentSearchStage() {
        val searchState = _uiState.value.searchState
        val trimmed = searchState.input.trim()
        if (trimmed.isEmpty()) {
            _uiState.update { state ->
                state.copy(
                    searchState = state.searchState.copy(
                        stage = SongSearchStage.HISTORY,
                        suggestions = emptyList(),
                        isSuggestLoading = false
                    )
                )
            }
            loadSearchHistory(searchState.dimension)
        } else if (searchState.stage == SongSearchStage.RESULT) {
            submitSearch(trimmed, recordHistory = false)
        } else {
            _uiState.update { state ->
                state.copy(
                    searchState = state.searchState.copy(
                        stage = SongSearchStage.SUGGEST,
                        suggestions = emptyList(),
                        isSuggestLoading = true
                    )
                )
            }
            loadSearchSuggestions(trimmed, debounceMillis = 0L)
        }
    }

    /**
     * Pending search and history work is cancelled first. The library reloads when search left it
     * showing another category, or when the selected category's content has neither loaded nor is
     * loading: the singer content for "歌手", the song list otherwise. Example: if the category
     * changed from A to B while searching, libraryContentCategory is still A, so B loads now.
     */
    private fun exitSearchMode() {
        cancelSearchRequest()
        cancelHistoryRead()
        val beforeState = _uiState.value
        val selectedCategory = beforeState.libraryCategories.selectedCategory?.category
        val shouldReloadLibrary = selectedCategory != null &&
            (
                beforeState.libraryContentCategory != selectedCategory ||
                    (
                        selectedCategory == "歌手" &&
                            !beforeState.singerContent.isLoaded &&
                            !beforeState.singerContent.isLoading
                    ) ||
                    (
                        selectedCategory != "歌手" &&
                            !beforeState.libraryContent.isLoaded &&
                            !beforeState.libraryContent.isLoading
                    )
                )
        // The search state returns to its defaults, except the dimension, which becomes the
        // default for the selected category.
        _uiState.update { state ->
            state.copy(
                searchState = SongSearchUiState(
                    dimension = SongSearchDimension.defaultForCategory(
                        state.libraryCategories.selectedCategory?.category
                    )
                )
            )
        }
        if (shouldReloadLibrary) {
            loadSelectedLibraryFirstPage()
        }
    }

    /**
     * Returns the generation after the bump, so the caller's request is the newest one.
     */
    private fun beginLibraryRequest(): Long {
        cancelLibraryRequest()
        return libraryRequestGeneration
    }

    /**
     * Bumping before cancelling also covers results already past their last suspension point,
     * which cancel alone would not stop.
     */
    private fun cancelLibraryRequest() {
        libraryRequestGeneration += 1
        libraryRequestJob?.cancel()
        libraryRequestJob = null
    }

    /**
     * Also clears the active key, so isCurrentSearchRequest rejects every earlier search until a
     * new key is set.
     */
    private fun cancelSearchRequest() {
        searchRequestGeneration += 1
        searchRequestJob?.cancel()
        searchRequestJob = null
        activeSearchRequestKey = null
    }

    private fun cancelHistoryRead() {
        historyReadGeneration += 1
        historyReadJob?.cancel()
        historyReadJob = null
    }

    /**
     * A missing category or user id throws IllegalStateException through error. Callers catch it
     * with runSuspendCatching, and toUserMessage then shows its message.
     */
    internal suspend fun loadPage(tab: SongLibraryMainTab, offset: Int): SongLibraryContentResult {
        return when (tab) {
            SongLibraryMainTab.LIBRARY -> {
                val category = _uiState.value.libraryCategories.selectedCategory?.category
                    ?: error("Library category is missing")
                dataSource.loadLibrarySongs(sceneId, category, offset)
            }
            SongLibraryMainTab.PLAYLIST -> {
                val userId = currentUserIdOrNull()
                    ?: error(USER_ID_MISSING_MESSAGE)
                dataSource.loadPlaylistSongs(userId, sceneId, offset)
            }
            SongLibraryMainTab.FAVORITE -> {
                val userId = currentUserIdOrNull()
                    ?: error(USER_ID_MISSING_MESSAGE)
                dataSource.loadFavoriteSongs(FAVORITE_OWNER_TYPE, userId, null, offset)
            }
        }
    }

    /**
     * Clears both error messages so a retry starts clean; isLoaded and the songs are left as they
     * are.
     */
    private fun setContentLoading(tab: SongLibraryMainTab) {
        _uiState.update { state ->
            state.copyContent(tab) {
                it.copy(isLoading = true, errorMessage = null, loadMoreErrorMessage = null)
            }
        }
    }

    /**
     * Clears only the load-more error; the page error and the loaded songs stay.
     */
    private fun setLoadMoreLoading(tab: SongLibraryMainTab) {
        _uiState.update { state ->
            state.copyContent(tab) {
                it.copy(isLoadingMore = true, loadMoreErrorMessage = null)
            }
        }
    }

    /**
     * Replaces the library list with the first page. The page is dropped when
     * isCurrentLibraryRequest fails for this category and generation.
     */
    internal fun setLibraryFirstPageResult(
        category: String,
        requestGeneration: Long,
        result: SongLibraryContentResult
    ) {
        _uiState.update { state ->
            if (!isCurrentLibraryRequest(category, requestGeneration, state)) return@update state
            state.copy(
                libraryContent = state.libraryContent.copy(
                    songs = result.songs,
                    isLoading = false,
                    isLoaded = true,
                    isLoadingMore = false,
                    errorMessage = null,
                    loadMoreErrorMessage = null,
                    hasMore = result.hasMore,
                    offset = result.offset,
                    total = result.total
                )
            )
        }
    }

    /**
     * Besides the request check, the list must still be loading more from the same offset. A reset
     * to the first page changes both, so a late page cannot be appended to a new first page. Song
     * ids already in the list are dropped.
     */
    private fun appendLibraryContentResult(
        category: String,
        requestGeneration: Long,
        requestedOffset: Int,
        result: SongLibraryContentResult
    ) {
        _uiState.update { state ->
            if (!isCurrentLibraryRequest(category, requestGeneration, state)) return@update state
            val content = state.libraryContent
            if (!content.isLoadingMore || content.offset != requestedOffset) return@update state
            state.copy(
                libraryContent = content.copy(
                    songs = content.songs.appendDistinct(result.songs),
                    isLoadingMore = false,
                    loadMoreErrorMessage = null,
                    hasMore = result.hasMore,
                    offset = result.offset,
                    total = result.total
                )
            )
        }
    }

    /**
     * Leaves isLoaded false, so loadTabIfNeeded or retry loads again. The check runs both before
     * and inside update, because the update lambda may run again under contention.
     */
    internal fun setLibraryFirstPageError(
        category: String,
        requestGeneration: Long,
        message: String
    ) {
        if (!isCurrentLibraryRequest(category, requestGeneration, _uiState.value)) return
        _uiState.update { state ->
            if (!isCurrentLibraryRequest(category, requestGeneration, state)) return@update state
            state.copy(
                libraryContent = state.libraryContent.copy(
                    isLoading = false,
                    isLoaded = false,
                    isLoadingMore = false,
                    errorMessage = message
                )
            )
        }
    }

    /**
     * Returns whether the error was applied to a still-current request, and the caller shows the
     * toast only on true. The outer check skips stale requests without touching state, and the
     * inner one repeats it because update may rerun its lambda.
     */
    private fun setLibraryLoadMoreError(
        category: String,
        requestGeneration: Long,
        requestedOffset: Int,
        message: String
    ): Boolean {
        val state = _uiState.value
        if (
            !isCurrentLibraryRequest(category, requestGeneration, state) ||
            !state.libraryContent.isLoadingMore ||
            state.libraryContent.offset != requestedOffset
        ) {
            return false
        }
        _uiState.update {
            if (
                isCurrentLibraryRequest(category, requestGeneration, it) &&
                it.libraryContent.isLoadingMore &&
                it.libraryContent.offset == requestedOffset
            ) {
                it.copy(
                    libraryContent = it.libraryContent.copy(
                        isLoadingMore = false,
                        loadMoreErrorMessage = message
                    )
                )
            } else it
        }
        // The final check reads the state after the update, so a request made stale meanwhile
        // returns false and stays silent.
        return isCurrentLibraryRequest(category, requestGeneration, _uiState.value)
    }

    /**
     * Singer categories show singers rather than songs: for the current request, the song list is
     * emptied and the singer list is set as loaded.
     */
    internal fun setSingerFirstPageResult(
        category: String,
        requestGeneration: Long,
        singers: List<SongLibrarySingerUiModel>
    ) {
        _uiState.update { state ->
            if (!isCurrentLibraryRequest(category, requestGeneration, state)) return@update state
            state.copy(
                libraryContent = state.libraryContent.toEmptyLibraryResult(),
                singerContent = SongLibrarySingerContentUiState(
                    singers = singers,
                    isLoaded = true
                )
            )
        }
    }

    /**
     * A singer failure shows an empty, loaded singer list rather than an error.
     */
    internal fun setSingerFirstPageError(category: String, requestGeneration: Long) {
        _uiState.update { state ->
            if (!isCurrentLibraryRequest(category, requestGeneration, state)) return@update state
            state.copy(
                libraryContent = state.libraryContent.toEmptyLibraryResult(),
                singerContent = SongLibrarySingerContentUiState(
                    isLoaded = true
                )
            )
        }
    }

    /**
     * A request is current only if no newer library request has started and both the selected
     * category and the category the content belongs to equal its category.
     */
    private fun isCurrentLibraryRequest(
        category: String,
        requestGeneration: Long,
        state: SongLibraryUiState
    ): Boolean {
        return requestGeneration == libraryRequestGeneration &&
            state.libraryCategories.selectedCategory?.category == category &&
            state.libraryContentCategory == category
    }

    /**
     * Applies the same offset and loading checks as the library append, here to search results.
     */
    private fun appendSearchContentResult(
        requestKey: SongSearchRequestKey,
        requestGeneration: Long,
        requestedOffset: Int,
        result: SongLibraryContentResult
    ) {
        _uiState.update { state ->
            if (!isCurrentSearchRequest(requestKey, requestGeneration, state)) return@update state
            val content = state.searchState.resultContent
            if (!content.isLoadingMore || content.offset != requestedOffset) return@update state
            state.copy(
                searchState = state.searchState.copy(
                    resultContent = content.copy(
                        songs = content.songs.appendDistinct(result.songs),
                        isLoadingMore = false,
                        loadMoreErrorMessage = null,
                        hasMore = result.hasMore,
                        offset = result.offset,
                        total = result.total
                    )
                )
            )
        }
    }

    /**
     * Replaces the search results with the first page for the current key.
     */
    private fun setSearchFirstPageResult(
        requestKey: SongSearchRequestKey,
        requestGeneration: Long,
        result: SongLibraryContentResult
    ) {
        _uiState.update { state ->
            if (!isCurrentSearchRequest(requestKey, requestGeneration, state)) return@update state
            state.copy(
                searchState = state.searchState.copy(
                    resultContent = state.searchState.resultContent.copy(
                        songs = result.songs,
                        isLoading = false,
                        isLoaded = true,
                        isLoadingMore = false,
                        errorMessage = null,
                        loadMoreErrorMessage = null,
                        hasMore = result.hasMore,
                        offset = result.offset,
                        total = result.total
                    )
                )
            )
        }
    }

    /**
     * Turns the results into an empty search result. The return value tells whether the request is
     * still current, which decides the toast.
     */
    private fun setSearchFirstPageError(
        requestKey: SongSearchRequestKey,
        requestGeneration: Long
    ): Boolean {
        if (!isCurrentSearchRequest(requestKey, requestGeneration, _uiState.value)) return false
        _uiState.update { state ->
            if (!isCurrentSearchRequest(requestKey, requestGeneration, state)) return@update state
            state.copy(
                searchState = state.searchState.copy(
                    resultContent = state.searchState.resultContent.toEmptySearchResult()
                )
            )
        }
        return isCurrentSearchRequest(requestKey, requestGeneration, _uiState.value)
    }

    /**
     * Follows the same two-step check and return contract as setLibraryLoadMoreError, applied to
     * search results.
     */
    private fun setSearchLoadMoreError(
        requestKey: SongSearchRequestKey,
        requestGeneration: Long,
        requestedOffset: Int,
        message: String
    ): Boolean {
        val state = _uiState.value
        if (
            !isCurrentSearchRequest(requestKey, requestGeneration, state) ||
            !state.searchState.resultContent.isLoadingMore ||
            state.searchState.resultContent.offset != requestedOffset
        ) {
            return false
        }
        _uiState.update {
            if (
                isCurrentSearchRequest(requestKey, requestGeneration, it) &&
                it.searchState.resultContent.isLoadingMore &&
                it.searchState.resultContent.offset == requestedOffset
            ) {
                it.copy(
                    searchState = it.searchState.copy(
                        resultContent = it.searchState.resultContent.copy(
                            isLoadingMore = false,
                            loadMoreErrorMessage = message
                        )
                    )
                )
            } else it
        }
        return isCurrentSearchRequest(requestKey, requestGeneration, _uiState.value)
    }

    /**
     * Rebuilds the key from the state's trimmed input, stage, dimension and selected category.
     * That key must equal requestKey, which must also be the active key, with an unchanged
     * generation and search still open. Example: a suggestion response for "ro" is dropped once
     * the input is "roc" or the stage is RESULT.
     */
    internal fun isCurrentSearchRequest(
        requestKey: SongSearchRequestKey,
        requestGeneration: Long,
        state: SongLibraryUiState
    ): Boolean {
        val currentKey = searchRequestKey(
            state = state,
            keyword = state.searchState.input.trim(),
            stage = state.searchState.stage
        )
        return activeSearchRequestKey == requestKey &&
            currentKey == requestKey &&
            requestGeneration == searchRequestGeneration &&
            state.searchState.isActive
    }

    /**
     * Stores the added song as in the playlist and not addable, taking its favorite state from a
     * local favorite override if one exists. A later playlist load then shows the local add even
     * when the server page lacks the song.
     */
    private fun recordPlaylistAdded(song: SongLibrarySongUiModel) {
        val collected = playlistFavoriteOverrides[song.songId] ?: song.isFavorited
        playlistMembershipOverrides[song.songId] = song.copy(
            isFavorited = collected,
            isInOrderableList = true,
            isAddEnabled = false
        )
    }

    // A null entry marks a song removed from the playlist locally.
    internal fun recordPlaylistRemoved(songId: String) {
        playlistMembershipOverrides[songId] = null
    }

    /**
     * Also updates a pending add override, so a row put in front later shows the new favorite
     * state. Null entries for removed songs are left alone.
     */
    private fun recordFavoriteOverride(songId: String, isFavorited: Boolean) {
        playlistFavoriteOverrides[songId] = isFavorited
        playlistMembershipOverrides[songId]?.let { override ->
            playlistMembershipOverrides[songId] = override.copy(
                isFavorited = isFavorited
            )
        }
    }

    /**
     * Marks the song as in the playlist across library songs, search results and favorites. The
     * playlist gets it in front only if already loaded; otherwise its next load brings the song in
     * through the overrides.
     */
    private fun markSongAdded(song: SongLibrarySongUiModel) {
        val updated = song.copy(isInOrderableList = true, isAddEnabled = false)
        _uiState.update { state ->
            state.copy(
                libraryContent = state.libraryContent.copy(
                    songs = state.libraryContent.songs.markOrderable(song.songId, true)
                ),
                searchState = state.searchState.copy(
                    resultContent = state.searchState.resultContent.copy(
                        songs = state.searchState.resultContent.songs
                            .markOrderable(song.songId, true)
                    )
                ),
                playlistContent = if (state.playlistContent.isLoaded) {
                    state.playlistContent.copy(
                        songs = state.playlistContent.songs.prependIfAbsent(updated)
                    )
                } else {
                    state.playlistContent
                },
                favoriteContent = state.favoriteContent.copy(
                    songs = state.favoriteContent.songs.markOrderable(song.songId, true)
                )
            )
        }
    }

    /**
     * Removes the song from the playlist and sets offset to the remaining count. In the other
     * lists the song becomes addable again when its id is non-empty.
     */
    internal fun markSongRemoved(songId: String) {
        _uiState.update { state ->
            val playlistSongs = state.playlistContent.songs.filterNot { it.songId == songId }
            state.copy(
                libraryContent = state.libraryContent.copy(
                    songs = state.libraryContent.songs.markOrderable(songId, false)
                ),
                searchState = state.searchState.copy(
                    resultContent = state.searchState.resultContent.copy(
                        songs = state.searchState.resultContent.songs
                            .markOrderable(songId, false)
                    )
                ),
                playlistContent = state.playlistContent.copy(
                    songs = playlistSongs,
                    offset = playlistSongs.size
                ),
                favoriteContent = state.favoriteContent.copy(
                    songs = state.favoriteContent.songs.markOrderable(songId, false)
                )
            )
        }
    }

    /**
     * Applies a favorite toggle everywhere; an unloaded favorites tab is left alone. Favoriting
     * puts the song in front and adds 1 to total only if it was absent. Unfavoriting removes it,
     * sets offset to the remaining count and lowers total, floored at 0; for example, a total of
     * 10 becomes 9.
     */
    private fun updateFavoriteState(
        songId: String,
        isFavorited: Boolean,
        sourceSong: SongLibrarySongUiModel
    ) {
        val updatedSong = sourceSong.copy(
            isFavorited = isFavorited
        )
        _uiState.update { state ->
            val favoriteContent = if (!state.favoriteContent.isLoaded) {
                state.favoriteContent
            } else if (isFavorited) {
                state.favoriteContent.copy(
                    songs = state.favoriteContent.songs.prependIfAbsent(updatedSong),
                    total = state.favoriteContent.total + if (
                        state.favoriteContent.songs.any { it.songId == songId }
                    ) 0 else 1
                )
            } else {
                val remainingSongs = state.favoriteContent.songs.filterNot { it.songId == songId }
                state.favoriteContent.copy(
                    songs = remainingSongs,
                    offset = remainingSongs.size,
                    total = (state.favoriteContent.total - 1).coerceAtLeast(0)
                )
            }
            state.copy(
                libraryContent = state.libraryContent.copy(
                    songs = state.libraryContent.songs.markFavorite(songId, isFavorited)
                ),
                searchState = state.searchState.copy(
                    resultContent = state.searchState.resultContent.copy(
                        songs = state.searchState.resultContent.songs
                            .markFavorite(songId, isFavorited)
                    )
                ),
                playlistContent = state.playlistContent.copy(
                    songs = state.playlistContent.songs.markFavorite(songId, isFavorited)
                ),
                favoriteContent = favoriteContent
            )
        }
        // After a removal, the favorites tab tries to page in more songs from the lowered offset.
        // loadMore returns unless the tab is loaded, has more and is idle.
        if (!isFavorited) {
            loadMore(SongLibraryMainTab.FAVORITE)
        }
    }

    /**
     * Ignored when no song is active. While playing, the phase switches to PLAYING and sampling
     * starts, unless the phase is STOPPED or ERROR. When not playing, sampling always stops; the
     * position is saved as paused only when the player no longer wants to play while the state
     * says PLAYING, so buffering with playWhenReady still true keeps PLAYING.
     */
    private fun handlePlaybackActivityChanged(snapshot: SongPreviewPlaybackSnapshot) {
        val playerState = _uiState.value.playerState
        if (playerState.activeSongId == null) return
        if (snapshot.isPlaying) {
            if (
                playerState.phase != SongPreviewPlaybackPhase.STOPPED &&
                playerState.phase != SongPreviewPlaybackPhase.ERROR
            ) {
                updatePlayerState { it.copy(phase = SongPreviewPlaybackPhase.PLAYING) }
                startProgressSampling()
            }
        } else {
            stopProgressSampling()
            if (!snapshot.playWhenReady && playerState.phase == SongPreviewPlaybackPhase.PLAYING) {
                savePausedOrStoppedPosition(playbackController.currentPositionMs)
            }
        }
    }

    /**
     * A natural end clears the preview, except after an error, so the ERROR state stays visible.
     */
    private fun handlePlaybackEnded() {
        val playerState = _uiState.value.playerState
        if (playerState.activeSongId != null && playerState.phase != SongPreviewPlaybackPhase.ERROR) {
            resetPreviewToEmpty()
        }
    }

    /**
     * Repeated failures are ignored once in ERROR or when nothing is active. The load is
     * cancelled, the bar shows ERROR at position 0 with the selected song's title, the controller
     * is cleared and a toast is shown.
     */
    private fun handlePreviewFailure(message: String = PREVIEW_FAILED_MESSAGE) {
        val playerState = _uiState.value.playerState
        if (playerState.activeSongId == null || playerState.phase == SongPreviewPlaybackPhase.ERROR) return
        cancelPreviewRequest()
        stopProgressSampling()
        updatePlayerState {
            it.copy(
                title = selectedPreviewSong?.title ?: it.title,
                currentPositionMs = 0L,
                phase = SongPreviewPlaybackPhase.ERROR
            )
        }
        playbackController.stopAndClear()
        emitToast(message)
    }

    /**
     * Only the PLAYLIST tab merges local overrides. hasMore, offset and total come from the raw
     * result, so dropped or inserted rows do not change them.
     */
    private fun setContentResult(tab: SongLibraryMainTab, result: SongLibraryContentResult) {
        val appliedResult = if (tab == SongLibraryMainTab.PLAYLIST) {
            result.applyPlaylistRowOverrides()
        } else {
            result
        }
        _uiState.update { state ->
            state.copyContent(tab) {
                it.copy(
                    songs = appliedResult.songs,
                    isLoading = false,
                    isLoaded = true,
                    isLoadingMore = false,
                    errorMessage = null,
                    loadMoreErrorMessage = null,
                    hasMore = result.hasMore,
                    offset = result.offset,
                    total = result.total
                )
            }
        }
    }

    /**
     * Appends with duplicate ids removed; as with first pages, the paging values come from the raw
     * result.
     */
    private fun appendContentResult(tab: SongLibraryMainTab, result: SongLibraryContentResult) {
        val appendedResult = if (tab == SongLibraryMainTab.PLAYLIST) {
            result.applyPlaylistRowOverrides()
        } else {
            result
        }
        _uiState.update { state ->
            state.copyContent(tab) {
                it.copy(
                    songs = it.songs.appendDistinct(appendedResult.songs),
                    isLoadingMore = false,
                    loadMoreErrorMessage = null,
                    hasMore = result.hasMore,
                    offset = result.offset,
                    total = result.total
                )
            }
        }
    }

    /**
     * Keeps isLoaded and the songs as they are, so a failure after a successful load shows the old
     * list with an error message.
     */
    private fun setContentError(tab: SongLibraryMainTab, message: String) {
        _uiState.update { state ->
            state.copyContent(tab) {
                it.copy(isLoading = false, isLoadingMore = false, errorMessage = message)
            }
        }
    }

    /**
     * Sets only the load-more error; the loaded songs remain visible.
     */
    private fun setLoadMoreError(tab: SongLibraryMainTab, message: String) {
        _uiState.update { state ->
            state.copyContent(tab) {
                it.copy(isLoadingMore = false, loadMoreErrorMessage = message)
            }
        }
    }

    // Drops songs removed locally and puts songs added locally but missing from the response in front.
    private fun SongLibraryContentResult.applyPlaylistRowOverrides(): SongLibraryContentResult {
        // Example: a response [a, b, c] with overrides b=null and d=model gives [d, a, c]. b is
        // dropped, d is missing from the response and goes first, and a and c get their favorite
        // and membership overrides. Duplicate ids are removed, keeping the first.
        val responseSongIds = songs.asSequence().map { it.songId }.toSet()
        val responseSongs = songs.asSequence()
            .filterNot { song ->
                playlistMembershipOverrides.containsKey(song.songId) &&
                    playlistMembershipOverrides[song.songId] == null
            }
            .map(this@SongLibraryViewModel::applyPlaylistSongOverrides)
            .distinctBy { it.songId }
            .toList()
        val missingAddedSongs = playlistMembershipOverrides.values.asSequence()
            .filterNotNull()
            .filterNot { it.songId in responseSongIds }
            .map(this@SongLibraryViewModel::applyPlaylistSongOverrides)
            .distinctBy { it.songId }
            .toList()
        return copy(
            songs = (missingAddedSongs + responseSongs).distinctBy { it.songId }
        )
    }

    /**
     * A favorite override wins over the song's own value. Membership flags come only from a
     * non-null membership override, so songs with no entry or a null one keep their own.
     */
    internal fun applyPlaylistSongOverrides(song: SongLibrarySongUiModel): SongLibrarySongUiModel {
        val membershipOverride = playlistMembershipOverrides[song.songId]
        val collectedOverride = playlistFavoriteOverrides[song.songId]
        return song.copy(
            isFavorited = collectedOverride ?: song.isFavorited,
            isInOrderableList = membershipOverride?.isInOrderableList ?: song.isInOrderableList,
            isAddEnabled = membershipOverride?.isAddEnabled ?: song.isAddEnabled
        )
    }

    private fun updatePlayerState(transform: (SongPreviewPlayerUiState) -> SongPreviewPlayerUiState) {
        _uiState.update { it.copy(playerState = transform(it.playerState)) }
    }

    /**
     * For LIBRARY the search content is used while in search mode, so paging and retry checks
     * follow what the library tab shows.
     */
    private fun contentFor(
        state: SongLibraryUiState,
        tab: SongLibraryMainTab
    ): SongLibraryTabContentUiState {
        return when (tab) {
            SongLibraryMainTab.LIBRARY -> if (state.isSearchMode) state.searchContent else state.libraryContent
            SongLibraryMainTab.PLAYLIST -> state.playlistContent
            SongLibraryMainTab.FAVORITE -> state.favoriteContent
        }
    }

    /**
     * Routes a transform to one tab's content. LIBRARY here always means libraryContent, never the
     * search results.
     */
    private fun SongLibraryUiState.copyContent(
        tab: SongLibraryMainTab,
        transform: (SongLibraryTabContentUiState) -> SongLibraryTabContentUiState
    ): SongLibraryUiState {
        return when (tab) {
            SongLibraryMainTab.LIBRARY -> copy(libraryContent = transform(libraryContent))
            SongLibraryMainTab.PLAYLIST -> copy(playlistContent = transform(playlistContent))
            SongLibraryMainTab.FAVORITE -> copy(favoriteContent = transform(favoriteContent))
        }
    }

    /**
     * The category becomes empty when none is selected, and the keyword is trimmed, so keys built
     * from raw and trimmed input compare equal.
     */
    private fun searchRequestKey(
        state: SongLibraryUiState,
        keyword: String,
        stage: SongSearchStage
    ): SongSearchRequestKey {
        return SongSearchRequestKey(
            category = state.libraryCategories.selectedCategory?.category.orEmpty(),
            dimension = state.searchState.dimension,
            normalizedKeyword = keyword.trim(),
            stage = stage
        )
    }

    private fun loadFailedMessage(tab: SongLibraryMainTab): String {
        return when (tab) {
            SongLibraryMainTab.LIBRARY -> LIBRARY_LOAD_FAILED_MESSAGE
            SongLibraryMainTab.PLAYLIST -> PLAYLIST_LOAD_FAILED_MESSAGE
            SongLibraryMainTab.FAVORITE -> FAVORITE_LOAD_FAILED_MESSAGE
        }
    }

    /**
     * Keeps the existing order and adds only new ids, which also drops duplicates inside newSongs.
     * Example: [a, b] plus [b, c, c] gives [a, b, c].
     */
    private fun List<SongLibrarySongUiModel>.appendDistinct(
        newSongs: List<SongLibrarySongUiModel>
    ): List<SongLibrarySongUiModel> {
        val existingIds = asSequence().map { it.songId }.toMutableSet()
        val appended = newSongs.filter { existingIds.add(it.songId) }
        return this + appended
    }

    /**
     * Copies only the rows with the given id; all other rows stay the same objects.
     */
    private fun List<SongLibrarySongUiModel>.markFavorite(
        songId: String,
        isFavorited: Boolean
    ): List<SongLibrarySongUiModel> {
        return map {
            if (it.songId == songId) {
                it.copy(
                    isFavorited = isFavorited
                )
            } else it
        }
    }

    /**
     * Addability follows membership: a song in the playlist is not addable, and a song out of it
     * is addable if its id is non-empty.
     */
    private fun List<SongLibrarySongUiModel>.markOrderable(
        songId: String,
        isInOrderableList: Boolean
    ): List<SongLibrarySongUiModel> {
        return map {
            if (it.songId == songId) {
                it.copy(
                    isInOrderableList = isInOrderableList,
                    isAddEnabled = !isInOrderableList && it.songId.isNotEmpty()
                )
            } else it
        }
    }

    /**
     * If the song is already listed, its row is updated in place with the song's membership and
     * favorite flags and keeps its position; otherwise the song goes first.
     */
    private fun List<SongLibrarySongUiModel>.prependIfAbsent(
        song: SongLibrarySongUiModel
    ): List<SongLibrarySongUiModel> {
        return if (any { it.songId == song.songId }) {
            markOrderable(song.songId, song.isInOrderableList).markFavorite(
                song.songId,
                song.isFavorited
            )
        } else {
            listOf(song) + this
        }
    }

    /**
     * Only network errors are logged here and turned into the network message; every other error
     * shows the generic preview message, never the exception text.
     */
    private fun toPreviewUserMessage(throwable: Throwable): String {
        return if (throwable is ApiException.Network) {
            toUserMessage(
                throwable = throwable,
                fallbackMessage = PREVIEW_FAILED_MESSAGE,
                action = ACTION_PREVIEW_URL
            )
        } else {
            PREVIEW_FAILED_MESSAGE
        }
    }

    /**
     * Logs the failure with its action, then picks the text: network errors get a fixed message,
     * and others use their own message, or the fallback when that is null.
     */
    private fun toUserMessage(
        throwable: Throwable,
        fallbackMessage: String,
        action: String
    ): String {
        logFailure(throwable, action)
        return if (throwable is ApiException.Network) {
            NETWORK_ERROR_MESSAGE
        } else {
            throwable.message ?: fallbackMessage
        }
    }

    /** The same message, for callers holding the throwable as receiver and naming the action operation. */
    internal fun Throwable.toUserMessage(fallbackMessage: String, operation: String): String =
        toUserMessage(this, fallbackMessage, operation)

    /**
     * Blank ids count as missing, so callers get either a non-blank id or null.
     */
    private fun currentUserIdOrNull(): String? {
        return currentUserIdProvider.currentUserId()?.takeIf { it.isNotBlank() }
    }

    /**
     * Sends from a new coroutine, so callers need not suspend; when the buffer is full, that
     * coroutine waits for room.
     */
    internal fun emitToast(message: String) {
        viewModelScope.launch {
            uiEventChannel.send(SongLibraryUiEvent.Toast(message))
        }
    }

    /**
     * Only the action and the exception's simple class name are logged, wrapped in a new
     * IllegalStateException, so the original message and stack trace do not reach logError.
     */
    internal fun logFailure(throwable: Throwable, action: String) {
        logError(
            tag = LOG_TAG,
            log = "action=$action",
            exception = IllegalStateException("Song library operation failed: ${throwable.javaClass.simpleName}")
        )
    }

    companion object {
        private const val LOG_TAG = "SongLibraryViewModel"
        /**
         * The wait before a suggestion request; each keystroke cancels the waiting call and starts
         * the wait over.
         */
        private const val SEARCH_DEBOUNCE_MS = 200L
        /**
         * The interval between copies of the player position into the state while playing.
         */
        private const val PROGRESS_SAMPLE_INTERVAL_MS = 100L
        /**
         * The owner type passed on every favorites read.
         */
        private const val FAVORITE_OWNER_TYPE = "live_anchor"
        /**
         * User-facing texts; toUserMessage may show the exception's own message in place of these.
         */
        private const val USER_ID_MISSING_MESSAGE = "用户信息缺失，请重新登录后再试"
        private const val LIBRARY_LOAD_FAILED_MESSAGE = "曲库加载失败"
        private const val PLAYLIST_LOAD_FAILED_MESSAGE = "歌单加载失败"
        private const val FAVORITE_LOAD_FAILED_MESSAGE = "收藏加载失败"
        private const val SEARCH_LOAD_FAILED_MESSAGE = "搜索失败"
        private const val ADD_PLAYLIST_SUCCESS_MESSAGE = "已加入歌单"
        private const val ADD_PLAYLIST_FAILED_MESSAGE = "加入歌单失败"
        private const val FAVORITE_FAILED_MESSAGE = "收藏操作失败"
        private const val PREVIEW_FAILED_MESSAGE = "试听失败，请稍后重试"
        private const val NETWORK_ERROR_MESSAGE = "网络错误，请重试"
        private const val REMOVE_PLAYLIST_SUCCESS_SUFFIX = "已从歌单移除"
        private const val REMOVE_PLAYLIST_FAILED_MESSAGE = "移除歌单失败"
        /**
         * Action names that logFailure writes to the log.
         */
        private const val ACTION_LIBRARY_CATEGORIES = "library_categories"
        private const val ACTION_LIBRARY_FIRST_PAGE = "library_first_page"
        private const val ACTION_LIBRARY_LOAD_MORE = "library_load_more"
        private const val ACTION_PLAYLIST_FIRST_PAGE = "playlist_first_page"
        private const val ACTION_PLAYLIST_LOAD_MORE = "playlist_load_more"
        private const val ACTION_FAVORITE_FIRST_PAGE = "favorite_first_page"
        private const val ACTION_FAVORITE_LOAD_MORE = "favorite_load_more"
        private const val ACTION_SINGER_FIRST_PAGE = "singer_first_page"
        private const val ACTION_SEARCH_FIRST_PAGE = "search_first_page"
        private const val ACTION_SEARCH_LOAD_MORE = "search_load_more"
        private const val ACTION_SEARCH_SUGGEST = "search_suggest"
        private const val ACTION_HISTORY_READ = "history_read"
        private const val ACTION_HISTORY_WRITE = "history_write"
        private const val ACTION_ADD_TO_PLAYLIST = "add_to_playlist"
        private const val ACTION_FAVORITE_MUTATION = "favorite_mutation"
        private const val ACTION_REMOVE_FROM_PLAYLIST = "remove_from_playlist"
        private const val ACTION_PREVIEW_URL = "preview_url"

        /**
         * Each call builds the factory with a new InMemorySongSearchHistoryStore.
         */
        fun factory(
            context: Context,
            dataSource: SongLibraryDataSource,
            previewDataSource: SongPreviewDataSource,
            currentUserIdProvider: CurrentUserIdProvider
        ): ViewModelProvider.Factory {
            return factoryWithHistory(
                context = context,
                dataSource = dataSource,
                previewDataSource = previewDataSource,
                currentUserIdProvider = currentUserIdProvider,
                searchHistoryStore = InMemorySongSearchHistoryStore()
            )
        }

        private fun factoryWithHistory(
            context: Context,
            dataSource: SongLibraryDataSource,
            previewDataSource: SongPreviewDataSource,
            currentUserIdProvider: CurrentUserIdProvider,
            searchHistoryStore: SongSearchHistoryStore
        ): ViewModelProvider.Factory {
            return SongLibraryViewModelHistoryFactory(
                dataSource = dataSource,
                currentUserIdProvider = currentUserIdProvider,
                previewDataSource = previewDataSource,
                context = context,
                searchHistoryStore = searchHistoryStore
            )
        }

        /**
         * Wires in the repository data sources, reads the user id from UserUtilsLite with blank
         * ids mapped to null, and gives the history store the application context rather than the
         * caller's context.
         */
        internal fun productionFactory(context: Context): ViewModelProvider.Factory {
            val dataSource = SongLibraryRepository()
            val previewDataSource = SongPreviewRepository()
            return factoryWithHistory(
                context = context,
                dataSource = dataSource,
                previewDataSource = previewDataSource,
                currentUserIdProvider = {
                    UserUtilsLite.getUserId()?.takeIf { it.isNotBlank() }
                },
                searchHistoryStore = DefaultSongSearchHistoryStore(context.applicationContext)
            )
        }
    }
}
