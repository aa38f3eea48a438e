package com.bralefen.detail.watch

import android.app.Application
import android.graphics.Rect
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchFragmentAdapterTest {

    private fun live(id: String) = LiveWatch(id, "sn$id", null, null, "ch", "u", "a$id", firstSource = "src")

    @Test
    fun aPageKeepsItsFragmentWhenAnItemIsInsertedAheadOfIt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val adapter = WatchFragmentAdapter(host, Rect(), "src", false) {}
        adapter.setItems(listOf(live("a"), live("b")))
        val pageOfA = adapter.getItemId(0)
        adapter.setItems(listOf(live("c"), live("a"), live("b")))
        assertEquals(pageOfA, adapter.getItemId(1))
        assertNotEquals(pageOfA, adapter.getItemId(0))
    }
}
