package com.bralefen.sunshine

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A moment's sunshine rank: the first page of Sun/a shows the moment's own place and the users
 * who gave sunshine; with no more pages the footer tells how many places are still free.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SunShineMomentListDialogTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun theFirstPageShowsTheMomentsPlaceAndItsGivers() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        if (!com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
            com.facebook.drawee.backends.pipeline.Fresco.initialize(RuntimeEnvironment.getApplication())
        }
        File(data, "Sun/a.json").apply { parentFile!!.mkdirs() }.writeText(
            """{"errno":0,"more":false,"offset":2,"feeds":{"pos":3,"score":120,"gap_score":30,"watches":9,
                "user":{"uid":"5","nickname":"Author"}},
               "rank":[{"uid":"7","score":80,"watches":2,"user":{"uid":"7","nickname":"Giver"}},
                       {"uid":"7","score":80,"watches":2,"user":{"uid":"7","nickname":"Giver"}}]}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = SunShineMomentListDialog(activity, "5", "f1")
        dialog.show()
        val list = dialog.findViewById<ListView>(R.id.bfn)
        waitFor { dialog.adapter.count > 0 }

        assertTrue(backend.requests().last { it.path == "/Sun/a" }.body.contains("f1"))
        // The same giver twice makes one row.
        assertEquals(1, dialog.adapter.count)
        assertEquals("3", dialog.findViewById<TextView>(R.id.cbd).text.toString())
        assertEquals("距上一名还差30阳光", dialog.findViewById<TextView>(R.id.b8j).text.toString())
        assertEquals(View.VISIBLE, list.visibility)
    }
}
