/*
 * Drives a two-tab feed square ("hot" and "new") by publishing one immutable view state through a
 * StateFlow and replacing it whole on every change. A refresh loads the top section, the roll and
 * the selected tab's first page in parallel. Per-tab first-page loads, load-more and a roll
 * polling loop each run in their own job. Every job captures a generation token and the account id
 * before suspending, and drops its result if either has changed, so reset, account switch, tab
 * switch and deactivation invalidate work in flight. A shared sequence counter stamps tab
 * revisions, refresh ids, scroll request ids and failure ids.
 */
package com.bralefen.main.exploretag.feeds.container

import android.os.Parcelable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.feed.BaseFeed
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * When scope is null, work runs in viewModelScope. waitForPoll is the pause before each roll poll
 * and defaults to five seconds.
 */
class HomeSquareViewModel(
    private val repository: HomeSquareRepository = LegacyHomeSquareRepository(),
    private val scope: CoroutineScope? = null,
    private val waitForPoll: suspend () -> Unit = { delay(5_000) }
) : ViewModel() {
    // Gates all loading: jobs started while this is false are refused or abandon their results.
    private var active = false
    // Remembers a refresh that was asked for while inactive or cut off by deactivation, so
    // setActive(true) can run it again.
    private var refreshing = false
    // False until a refresh actually starts for the current account. While false, activation
    // performs a silent refresh instead of only polling.
    private var hasLoaded = false
    // Bumped by refresh, cancelRefresh and reset. Refresh, initial-page, load-more and poll jobs
    // compare it with the value they captured.
    private var generation = 0L
    // Guards the initial-page job alone, so cancelling it does not invalidate refresh or polling.
    private var pageGeneration = 0L
    private var loadMoreGeneration = 0L
    // One counter for every revision and id, so values from different sources never collide and
    // later values are always larger.
    private var sequence = 0L
    private var refreshJob: Job? = null
    private var initialPageJob: Job? = null
    private var loadMoreJob: Job? = null
    private var pollingJob: Job? = null
    // Scene whose first page is queued until no refresh blocks it. startPendingInitialPage clears
    // it once the load starts.
    private var pendingScene: String? = null
    private val mutableViewState = MutableStateFlow(
        HomeSquareViewState()
    )
    val viewState: StateFlow<HomeSquareViewState> = mutableViewState.asStateFlow()
    // Saved list positions per scene. An entry is removed when a new first page arrives or a
    // scroll to top is requested.
    private val scrollPositions = mutableMapOf<String, Parcelable>()
    // shouldAutoRefresh needs an explicit false here; a missing entry blocks auto refresh.
    private val sceneFlags = mutableMapOf<String, Boolean>()

    private val coroutineScope: CoroutineScope
        get() = scope ?: viewModelScope

    // Yields null when the block fails; cancellation is still propagated.
    private suspend fun <T> runCatchingSuspend(block: suspend () -> T): T? =
        try {
            block()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            null
        }

    private fun isCurrentAccount(token: Long, accountId: String) =
        active && generation == token && viewState.value.accountId == accountId

    // Same check as isCurrentAccount, plus the scene must still be selected.
    private fun isCurrentScene(token: Long, accountId: String, scene: String) =
        active &&
            generation == token &&
            viewState.value.accountId == accountId &&
            viewState.value.selectedScene == scene

    // Starts the queued first-page load only for the selected scene, while active and not
    // refreshing. The tab must have no page and must be either never tried or failed. On false,
    // pendingScene is kept so the end of a refresh can retry it.
    private fun startPendingInitialPage(): Boolean {
        val scene = pendingScene ?: return false
        val current = viewState.value
        val tab = current.sceneState(scene)
        if (
            !active ||
            current.refreshing ||
            scene != current.selectedScene ||
            tab.page != null ||
            (tab.attempted && !tab.pageFailed)
        ) {
            return false
        }
        // Bumps pageGeneration, so any earlier first-page result is ignored.
        cancelInitialPageJob()
        pendingScene = null
        val token = generation
        val pageToken = ++pageGeneration
        val accountId = current.accountId
        mutableViewState.value = current.copy(
            tabs = current.tabs + (
                scene to tab.copy(
                    initialLoading = true,
                    loadingMore = false,
                    pageFailed = false
                )
                )
        )
        initialPageJob = coroutineScope.launch {
            val page = runCatchingSuspend { repository.loadPage(scene, null) }
            // Drops the result if the account, generation, selected scene or page generation
            // changed while loading.
            if (!isCurrentScene(token, accountId, scene) || pageGeneration != pageToken) {
                return@launch
            }
            val latest = viewState.value
            val latestTab = latest.sceneState(scene)
            val pageRevision = ++sequence
            // A new first page makes the saved position meaningless; on failure the old position
            // is kept.
            if (page != null) scrollPositions.remove(scene)
            // applyScrollRequest may move a waiting scroll request to WAIT_LAYOUT now that initial
            // loading has ended.
            mutableViewState.value = latest.applyScrollRequest(
                latest.copy(
                    tabs = latest.tabs + (
                        scene to latestTab.copy(
                            page = page,
                            attempted = true,
                            initialLoading = false,
                            loadingMore = false,
                            pageFailed = page == null,
                            revision = pageRevision,
                            headAttemptRevision = pageRevision,
                            headRevision = if (page != null) pageRevision else latestTab.headRevision
                        )
                        )
                )
            )
            page?.let { repository.cacheRelateIds(it) }
            initialPageJob = null
        }
        return true
    }

    // Restarts the loop and binds it to the current generation and account. Any later refresh,
    // reset or account change ends it at its next check.
    private fun startPolling() {
        pollingJob?.cancel()
        if (!active || viewState.value.refreshing) return
        val token = generation
        val accountId = viewState.value.accountId
        pollingJob = coroutineScope.launch {
            while (true) {
                // Checked before waiting so a deactivated screen does not start another delay.
                if (!active) return@launch
                waitForPoll()
                val roll = runCatchingSuspend { repository.loadRoll() }
                if (
                    !active ||
                    generation != token ||
                    viewState.value.accountId != accountId ||
                    viewState.value.refreshing
                ) {
                    return@launch
                }
                // A failed roll load is skipped and the loop keeps polling.
                roll?.let {
                    mutableViewState.value = viewState.value.copy(roll = it)
                }
            }
        }
    }

    private fun cancelInitialPageJob() {
        pageGeneration += 1
        initialPageJob?.cancel()
        initialPageJob = null
    }

    // Bumping generation makes the running refresh's result stale. It also stops the poll loop,
    // which holds the old token.
    private fun cancelRefresh() {
        generation += 1
        refreshJob?.cancel()
        refreshJob = null
        mutableViewState.value = viewState.value.copy(
            refreshing = false,
            refreshPresentation = null
        )
    }

    private fun cancelLoadMore() {
        loadMoreGeneration += 1
        loadMoreJob?.cancel()
        loadMoreJob = null
    }

    // Cancels every job and invalidates all three tokens. Loaded pages, scroll positions and the
    // account stay; only loading flags, the scroll request and refresh markers are cleared.
    private fun reset() {
        generation += 1
        pageGeneration += 1
        loadMoreGeneration += 1
        refreshJob?.cancel()
        initialPageJob?.cancel()
        loadMoreJob?.cancel()
        pollingJob?.cancel()
        refreshJob = null
        initialPageJob = null
        loadMoreJob = null
        pollingJob = null
        pendingScene = null
        val current = viewState.value
        mutableViewState.value = current.copy(
            tabs = current.tabs.mapValues { (_, tab) ->
                tab.copy(
                    initialLoading = false,
                    loadingMore = false
                )
            },
            scrollRequest = null,
            refreshing = false,
            refreshPresentation = null
        )
    }

    fun saveScrollPosition(scene: String, position: Parcelable?) {
        // A null position leaves the earlier saved one in place.
        position?.let { scrollPositions[scene] = it }
    }

    fun getScrollPosition(scene: String): Parcelable? = scrollPositions[scene]

    fun selectTab(scene: String) {
        // Any other scene throws IllegalArgumentException.
        require(scene == "hot" || scene == "new")
        if (scene == viewState.value.selectedScene) return
        val previous = viewState.value.selectedScene
        // Tab switches abandon the previous tab's first-page and load-more work, and the old tab's
        // spinners are cleared below.
        cancelInitialPageJob()
        cancelLoadMore()
        pendingScene = null
        val current = viewState.value
        val previousTab = current.sceneState(previous)
        val tab = current.sceneState(scene)
        // Only a tab never attempted loads automatically. A failed tab waits for startSceneLoad.
        val shouldLoad = !tab.attempted
        mutableViewState.value = current.copy(
            selectedScene = scene,
            tabs = current.tabs + (
                previous to previousTab.copy(
                    initialLoading = false,
                    loadingMore = false
                )
                ) + (
                scene to tab.copy(
                    initialLoading = shouldLoad,
                    loadingMore = false
                )
                ),
            scrollRequest = null
        )
        if (shouldLoad) {
            pendingScene = scene
            // During a refresh the load stays queued, and the refresh job starts it when done.
            if (!viewState.value.refreshing) startPendingInitialPage()
        } else if (active && !viewState.value.refreshing) {
            startPolling()
        }
    }

    // Retry path for a tab whose first load failed and which has no page. For any other tab it
    // returns false and queues nothing.
    fun startSceneLoad(scene: String): Boolean {
        val tab = viewState.value.sceneState(scene)
        if (tab.page != null || !tab.attempted || !tab.pageFailed) return false
        pendingScene = scene
        return startPendingInitialPage()
    }

    fun setSceneFlag(scene: String, value: Boolean) {
        sceneFlags[scene] = value
    }

    fun clearSceneFlag(scene: String) {
        sceneFlags.remove(scene)
    }

    fun setActive(
        value: Boolean,
        accountId: String = viewState.value.accountId
    ) {
        // The account switch happens first, even when the active flag is unchanged.
        if (accountId != viewState.value.accountId) switchAccount(accountId)
        if (active == value) return
        active = value
        if (value) {
            // On activation, a pending or never-run refresh wins. Otherwise the selected tab is
            // loaded if never tried, and polling resumes.
            if (refreshing || !hasLoaded) {
                refresh(SquareRefreshPresentation.SILENT)
            } else if (!viewState.value.sceneState(viewState.value.selectedScene).attempted) {
                pendingScene = viewState.value.selectedScene
                startPendingInitialPage()
                startPolling()
            } else {
                startPolling()
            }
        } else {
            // Keeps track of a refresh that was running, so deactivating and then reactivating
            // starts it again.
            refreshing = refreshing || viewState.value.refreshing
            reset()
        }
    }

    fun refresh(presentation: SquareRefreshPresentation): Boolean {
        // While a refresh runs, only a header-showing request may replace one that does not show a
        // header. Every other overlap returns false.
        if (viewState.value.refreshing) {
            if (!presentation.showsRefreshHeader) return false
            if (viewState.value.refreshPresentation?.showsRefreshHeader == true) return false
            cancelRefresh()
        }
        val selected = viewState.value.sceneState(viewState.value.selectedScene)
        // A silent refresh is refused while the selected tab is already showing its first-load
        // spinner.
        if (
            presentation == SquareRefreshPresentation.SILENT &&
            selected.initialLoading
        ) {
            return false
        }
        // Set before the active check, so a refresh asked for while inactive is replayed by
        // setActive(true) even though this returns false.
        refreshing = true
        if (!active) return false
        hasLoaded = true
        cancelInitialPageJob()
        cancelLoadMore()
        pollingJob?.cancel()
        pollingJob = null
        pendingScene = null
        val token = ++generation
        refreshing = false
        val current = viewState.value
        val accountId = current.accountId
        val scene = current.selectedScene
        val currentTab = current.sceneState(scene)
        val refreshId = ++sequence
        // A scroll request waiting for a refresh is rebound to this refresh's id, but only when
        // the header is shown.
        val readyScrollRequest = current.scrollRequest?.let {
            if (
                presentation.showsRefreshHeader &&
                it.phase == SquareScrollPhase.WAIT_REFRESH
            ) {
                it.copy(refreshId = refreshId)
            } else {
                it
            }
        }
        mutableViewState.value = current.copy(
            tabs = current.tabs + (
                scene to currentTab.copy(
                    initialLoading = presentation == SquareRefreshPresentation.SILENT &&
                        currentTab.page == null,
                    loadingMore = false
                )
                ),
            scrollRequest = readyScrollRequest,
            refreshing = true,
            refreshPresentation = presentation,
            refreshId = refreshId
        )
        refreshJob = coroutineScope.launch {
            // supervisorScope and the null-on-failure wrapper let each of the three loads fail on
            // its own without cancelling the others.
            val (top, roll, page) = supervisorScope {
                val top = async {
                    runCatchingSuspend { repository.loadNewsAndTopic() }
                }
                val roll = async { runCatchingSuspend { repository.loadRoll() } }
                val page = async {
                    runCatchingSuspend { repository.loadPage(scene, null) }
                }
                Triple(top.await(), roll.await(), page.await())
            }
            // Only the account and generation are checked, not the selected scene, so the result
            // is still stored for the scene that was loaded.
            if (!isCurrentAccount(token, accountId)) return@launch
            val latest = viewState.value
            val latestTab = latest.sceneState(scene)
            val pageRevision = ++sequence
            // Ranges from 0 to 3. For example, if only the roll fails, the count is 1 and
            // failureId becomes pageRevision, which consumeFeedCount then matches.
            val failedCount = listOf(top, roll, page).count { it == null }
            if (page != null) scrollPositions.remove(scene)
            // A failed page load keeps the previous page visible but still marks pageFailed.
            val effectivePage = page ?: latestTab.page
            mutableViewState.value = latest.applyScrollRequest(
                latest.copy(
                    top = top ?: latest.top,
                    roll = roll ?: latest.roll,
                    tabs = latest.tabs + (
                        scene to latestTab.copy(
                            page = effectivePage,
                            attempted = true,
                            initialLoading = false,
                            loadingMore = false,
                            pageFailed = page == null,
                            revision = pageRevision,
                            headAttemptRevision = pageRevision,
                            headRevision = if (page != null) {
                                pageRevision
                            } else {
                                latestTab.headRevision
                            }
                        )
                        ),
                    refreshing = false,
                    refreshPresentation = null,
                    failureId = if (failedCount > 0) pageRevision else latest.failureId,
                    failedSections = failedCount
                )
            )
            page?.let { repository.cacheRelateIds(it) }
            refreshJob = null
            // Polling resumes first, then any tab selected during the refresh gets its queued
            // first-page load.
            startPolling()
            startPendingInitialPage()
        }
        return true
    }

    // Appends the next page from the current page's offset. It is refused while refreshing, while
    // a scroll waits for layout, during initial or ongoing loading, for a tab that is not
    // selected, or when the page reports no more.
    fun loadMore(scene: String): Boolean {
        val current = viewState.value
        val tab = current.sceneState(scene)
        val currentPage = tab.page ?: return false
        if (!active || current.refreshing) return false
        if (
            current.scrollRequest?.phase == SquareScrollPhase.WAIT_LAYOUT ||
            tab.initialLoading ||
            scene != current.selectedScene ||
            tab.loadingMore ||
            !currentPage.more
        ) {
            return false
        }
        val token = generation
        val requestToken = ++loadMoreGeneration
        val accountId = current.accountId
        mutableViewState.value = current.copy(
            tabs = current.tabs + (scene to tab.copy(loadingMore = true))
        )
        loadMoreJob = coroutineScope.launch {
            val page =
                runCatchingSuspend { repository.loadPage(scene, currentPage.offset) }
            // A tab switch or a newer load-more makes this result stale.
            if (!isCurrentScene(token, accountId, scene) || loadMoreGeneration != requestToken) {
                return@launch
            }
            val latest = viewState.value
            val latestTab = latest.sceneState(scene)
            // If the tab has no page any more, the result is dropped.
            val latestPage = latestTab.page ?: return@launch
            // Append only feeds that are not already on the page.
            val mergedPage = page?.let {
                it.copy(
                    feeds = latestPage.feeds + it.feeds.filter { feed ->
                        latestPage.feeds.none { existing ->
                            existing.relateid == feed.relateid
                        }
                    }
                )
            } ?: latestPage
            val pageToken = ++sequence
            mutableViewState.value = latest.copy(
                tabs = latest.tabs + (
                    scene to latestTab.copy(
                        page = mergedPage,
                        loadingMore = false,
                        pageFailed = page == null,
                        revision = pageToken
                    )
                    )
            )
            page?.let { repository.cacheRelateIds(it) }
            loadMoreJob = null
        }
        return true
    }

    // Issues a new scroll-to-top request for the selected scene when active. If a header refresh
    // is in flight, the request waits for that refresh. After a completed request it waits for
    // none. Otherwise it carries over the previous request's refresh id.
    fun scrollToScene(scene: String = viewState.value.selectedScene) {
        val current = viewState.value
        if (scene != current.selectedScene || !active) return
        val tab = current.sceneState(scene)
        val revision = ++sequence
        val refreshId = when {
            current.refreshing && current.refreshPresentation?.showsRefreshHeader == true ->
                current.refreshId
            current.scrollRequest?.phase == SquareScrollPhase.COMPLETE -> null
            else -> current.scrollRequest?.refreshId
        }
        scrollPositions.remove(scene)
        // If the request names a refresh that has already finished and is not loading,
        // applyScrollRequest moves it to WAIT_LAYOUT at once.
        mutableViewState.value = current.applyScrollRequest(
            current.copy(
                tabs = current.tabs + (
                    scene to tab.copy(
                        scrollToTopRevision = revision
                    )
                    ),
                scrollRequest = SquareScrollRequest(
                    id = revision,
                    scene = scene,
                    accountId = current.accountId,
                    refreshId = refreshId
                )
            )
        )
    }

    // Hands out the failed-section count once per failure id. For example, with failureId 42 and 2
    // failures, consumeFeedCount(42) returns 2 and later calls return 0. An id of 0 always returns
    // 0.
    fun consumeFeedCount(id: Long): Int {
        if (id == 0L || id != viewState.value.failureId || viewState.value.failedSections == 0) {
            return 0
        }
        val count = viewState.value.failedSections
        mutableViewState.value = viewState.value.copy(failedSections = 0)
        return count
    }

    fun completeScrollRequest(
        id: Long,
        scene: String,
        accountId: String,
        laidOutRevision: Long
    ): Boolean {
        val current = viewState.value
        val request = current.scrollRequest ?: return false
        // Every identity check must match the live request and state, and the request must be
        // waiting for layout.
        if (
            request.id != id ||
            request.scene != scene ||
            current.selectedScene != scene ||
            request.accountId != accountId ||
            current.accountId != accountId ||
            request.phase != SquareScrollPhase.WAIT_LAYOUT
        ) {
            return false
        }
        val instruction = request.targetRevision ?: return false
        // Completes only once layout has reached the revision captured when the refresh finished.
        // With a target of 7, a reported revision of 6 returns false and 7 completes.
        if (laidOutRevision < instruction) return false
        mutableViewState.value = current.copy(
            scrollRequest = request.copy(phase = SquareScrollPhase.COMPLETE)
        )
        return true
    }

    // Removes every feed equal to the given one and bumps the tab revision so observers redraw.
    fun removeFeed(scene: String, feed: BaseFeed) {
        val tab = viewState.value.sceneState(scene)
        val page = tab.page ?: return
        val current = viewState.value
        mutableViewState.value = current.copy(
            tabs = current.tabs + (
                scene to tab.copy(
                    page = page.copy(
                        feeds = page.feeds.filterNot { it == feed }
                    ),
                    revision = ++sequence
                )
                )
        )
    }

    // True only when active, idle, the app bar is fully expanded and the selected scene's flag is
    // explicitly false.
    fun shouldAutoRefresh(appBarOffset: Int): Boolean =
        active &&
            !viewState.value.refreshing &&
            !viewState.value.sceneState(viewState.value.selectedScene).initialLoading &&
            appBarOffset == 0 &&
            sceneFlags[viewState.value.selectedScene] == false

    // Drops everything tied to the old account and starts from a fresh state that keeps only the
    // selected scene. The new refreshId makes older scroll requests unable to match.
    fun switchAccount(accountId: String) {
        if (accountId == viewState.value.accountId) return
        reset()
        hasLoaded = false
        scrollPositions.clear()
        sceneFlags.clear()
        val scene = viewState.value.selectedScene
        val token = ++sequence
        mutableViewState.value = HomeSquareViewState(
            selectedScene = scene,
            refreshId = token,
            accountId = accountId
        )
        // Marks a refresh as owed, so an inactive screen refreshes when it is activated.
        refreshing = true
        if (active) refresh(SquareRefreshPresentation.SILENT)
    }

    // Once the refresh a scroll request waits for has finished, the request waits for layout.
    private fun HomeSquareViewState.applyScrollRequest(
        state: HomeSquareViewState
    ): HomeSquareViewState {
        val request = state.scrollRequest ?: return state
        val tab = state.sceneState(request.scene)
        // Promotion needs the request to wait for the latest refresh by id, that refresh to be
        // finished, and the target tab to have no first load running. targetRevision then records
        // the tab revision that layout must reach.
        val refreshReady = request.phase == SquareScrollPhase.WAIT_REFRESH &&
            request.refreshId != null &&
            request.refreshId == state.refreshId &&
            !state.refreshing &&
            !tab.initialLoading
        return if (refreshReady) {
            state.copy(
                scrollRequest = request.copy(
                    targetRevision = tab.revision,
                    phase = SquareScrollPhase.WAIT_LAYOUT
                )
            )
        } else {
            state
        }
    }
}
