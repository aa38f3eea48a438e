package com.bralefen.main.feed

import android.app.Application
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.bralefen.composeui.widget.LoadMoreState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The paged list's next-page rule: scrolling near the end asks once per page key; the footer's retry. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UISwipeRefreshLoadMoreTest {

    private fun snapshot(count: Int, lastVisible: Int) =
        UISwipeRefreshSnapshot(count, 0, lastVisible, emptyList(), false, true, true)

    private fun listState(key: Any?, loadMore: LoadMoreState = LoadMoreState.Idle) =
        UISwipeRefreshState(UISwipeRefreshStatus.List, false, false, loadMore, key)

    @Test
    fun nearTheEndAsksForTheNextPageOncePerKey() = runBlocking {
        val state = mutableStateOf(listState("page2"))
        val lastKey = mutableStateOf<Any?>(UnsetPageKey)
        val count = mutableIntStateOf(0)
        var calls = 0
        val collector = LoadMoreSnapshotCollector(2, 1, { true }, state, lastKey, count, mutableStateOf({ calls++ }))

        collector.emit(snapshot(20, 10)) // far from the end
        assertEquals(0, calls)
        collector.emit(snapshot(20, 17))
        collector.emit(snapshot(20, 19)) // same key again
        assertEquals(1, calls)
        assertEquals("page2", lastKey.value)
        assertEquals(1, count.intValue)

        state.value = listState("page3")
        collector.emit(snapshot(40, 39))
        assertEquals(2, calls)
    }

    @Test
    fun noPageIsAskedForWhileLoadingAfterAFailureOrWithoutKey() = runBlocking {
        var calls = 0
        for (refresh in listOf(
            listState("p", LoadMoreState.Loading),
            listState("p", LoadMoreState.Error("x")),
            listState(null),
            UISwipeRefreshState(UISwipeRefreshStatus.Loading, nextPageKey = "p"),
        )) {
            LoadMoreSnapshotCollector(
                2, 1, { true }, mutableStateOf(refresh), mutableStateOf<Any?>(UnsetPageKey),
                mutableIntStateOf(0), mutableStateOf({ calls++ }),
            ).emit(snapshot(20, 19))
        }
        LoadMoreSnapshotCollector(
            2, 1, { false }, mutableStateOf(listState("p")), mutableStateOf<Any?>(UnsetPageKey),
            mutableIntStateOf(0), mutableStateOf({ calls++ }),
        ).emit(snapshot(20, 19))
        assertEquals(0, calls)
    }

    @Test
    fun footerRetryRetriesAFailureAndOtherwiseLoadsTheNextPage() {
        val log = mutableListOf<String>()
        val state = mutableStateOf(listState("p", LoadMoreState.Error("timeout")))
        val retry = RetryLoadMoreAction(state, mutableStateOf({ log += "more" }), mutableStateOf({ log += "retry" }))
        retry()
        state.value = listState("p")
        retry()
        state.value = listState(null, LoadMoreState.End)
        retry()
        assertEquals(listOf("retry", "more"), log)
    }
}
