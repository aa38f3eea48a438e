package com.bralefen.h5plugin.manager

import android.app.Application
import android.os.Looper
import com.bralefen.h5plugin.bean.PlayPagData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.libpag.PAGView
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Page-requested PAG animations: ended at once while the layer is hidden; an inserted one waits for the gift queue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class H5PagManagerTest {

    private val calls = mutableListOf<String>()

    private val listener = object : H5PagListener {
        override fun onPagLoad(pagView: PAGView) { calls.add("load") }
        override fun onPagStart(pag: PlayPagData) { calls.add("start ${pag.id}") }
        override fun onPagEnd(pag: PlayPagData) { calls.add("end ${pag.id}") }
        override fun onPagCancel(pag: PlayPagData) { calls.add("cancel ${pag.id}") }
        override fun onPagNeedPlayInsert() { calls.add("needInsert") }
        override fun onPagPlayInsertPlayOver() { calls.add("insertOver") }
        override fun onPagLayer(top: Boolean) { calls.add("layer $top") }
    }

    private fun pag(id: Int, method: Int) = PlayPagData().apply {
        this.id = id
        this.method = method
        pagAction = H5PagManager.actionPlay
        url = "https://example.invalid/$id.pag"
    }

    @Test
    fun hiddenPagEndsAtOnceAndInsertedPagWaitsForGifts() {
        val manager = H5PagManager()
        manager.setListener(listener)
        manager.setHide()
        manager.addPag(pag(1, 3))
        shadowOf(Looper.getMainLooper()).idle()
        manager.setShow()
        manager.addPag(pag(2, 2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("end 1", "needInsert"), calls)
    }
}
