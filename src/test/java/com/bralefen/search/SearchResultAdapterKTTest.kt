package com.bralefen.search

import android.app.Application
import com.bralefen.bean.AuchorBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rows of the search result list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchResultAdapterKTTest {

    private fun user(uid: String) = AuchorBean().apply { this.uid = uid }

    // A page for the current keyword adds a row per user found; a first page again replaces them.
    @Test
    fun aPageAddsARowForEachUserFound() {
        val adapter = SearchResultAdapterKT()
        val first = SearchInfoAll().apply { user.users = listOf(user("a"), user("b")); offset = "2"; more = true }
        adapter.updateResults(first, "k", "0")
        assertEquals(2, adapter.count)
        assertEquals("b", adapter.getResult(1)?.q?.uid)
        assertEquals(2, adapter.anchors.size)
        val again = SearchInfoAll().apply { user.users = listOf(user("c")) }
        adapter.updateResults(again, "k", "0")
        assertEquals(1, adapter.count)
        assertEquals("c", adapter.getResult(0)?.q?.uid)
    }
}
