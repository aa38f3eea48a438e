package com.bralefen.musicplayer.view

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The audience's music widget keeps where it was dragged to across stores (app restarts). */
@RunWith(RobolectricTestRunner::class)
class MusicWidgetPositionStoreTest {

    @Test
    fun savedPositionIsReadBackAndAnInvalidOneKeepsIt() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        MusicWidgetPositionStore(context).write(MusicWidgetPosition(120f, 340f))
        val store = MusicWidgetPositionStore(context)
        assertEquals(MusicWidgetPosition(120f, 340f), store.read())
        store.write(MusicWidgetPosition(-5f, 10f))
        assertEquals(MusicWidgetPosition(120f, 340f), MusicWidgetPositionStore(context).read())
    }
}
