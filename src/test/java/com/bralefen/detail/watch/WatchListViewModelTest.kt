package com.bralefen.detail.watch

import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.bralefen.detail.watch.load.WatchLoadMore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchListViewModelTest {

    private class FakeLoadMore(val page: List<WatchItem>, override val hasMore: Boolean) : WatchLoadMore {
        var calls = 0
        override suspend fun loadMore(): List<WatchItem> { calls++; return page }
        override fun saveState(): Bundle = Bundle()
        override val isLoading: Boolean = false
    }

    private fun live(id: String) = LiveWatch(id, "sn$id", null, null, "ch", "u", "a$id", firstSource = "src")

    private fun viewModel() = WatchListViewModel("src", false, ApplicationProvider.getApplicationContext())

    @Test
    fun nearTheEndTheNextPageIsAppendedWithoutDuplicates() {
        val vm = viewModel()
        val loader = FakeLoadMore(listOf(live("b"), live("c")), hasMore = true)
        vm.replaceItems(listOf(live("a"), live("b")), 0, loader)
        vm.updatePosition(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, loader.calls)
        assertEquals(listOf("a", "b", "c"), vm.itemsFlow.value.map { it.relateId })
    }

    @Test
    fun anEmptyLastPageRepeatsTheList() {
        val vm = viewModel()
        vm.replaceItems(listOf(live("a"), live("b")), 0, FakeLoadMore(emptyList(), hasMore = false))
        vm.updatePosition(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("a", "b", "a", "b"), vm.itemsFlow.value.map { it.relateId })
    }
}
