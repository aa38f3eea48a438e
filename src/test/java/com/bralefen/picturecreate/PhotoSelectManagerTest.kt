package com.bralefen.picturecreate

import android.app.Application
import com.bralefen.picturecreate.manager.PhotoItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoSelectManagerTest {

    private val manager = PhotoSelectManager.getInstance()

    private fun item(id: String) =
        PhotoItem(0, id, "$id.jpg", null, "bucket", 0L).apply { copyPath = "/tmp/$id.jpg" }

    @After
    fun tearDown() = manager.clear()

    @Test
    fun unselectClosesTheGapAndTellsOfRenumberedItems() {
        val a = item("a"); val b = item("b"); val c = item("c")
        assertEquals(1, manager.select(a))
        manager.select(b)
        assertEquals(3, manager.select(c))

        val told = ArrayList<String>()
        manager.unselect(a, object : PhotoSelectManager.OnPhotoItemSelectedIndexDecrease {
            override fun onSelectedIndexDecrease(photoItem: PhotoItem) { told.add(photoItem.imageId) }
        })

        assertEquals(listOf("b", "c"), told)
        assertEquals(1, manager.getSelectedIndex(b))
        assertEquals(2, manager.getSelectedIndex(c))
        assertEquals(0, manager.getSelectedIndex(a))
        assertEquals(2, manager.countPics())
    }
}
