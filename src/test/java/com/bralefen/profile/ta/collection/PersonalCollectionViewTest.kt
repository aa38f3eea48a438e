package com.bralefen.profile.ta.collection

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The self-fetching collections view lists the collections of FEED/COLLECTIONS. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PersonalCollectionViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED").mkdirs()
            File(data, "FEED/COLLECTIONS.json").writeText(
                """{"errno":0,"errmsg":"","time":0,"data":{"list":[{"collection_id":"c1","collection_name":"旅行日记"},{"collection_id":"c2","collection_name":"唱歌"}]}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    // A non-empty list shows the view and its collections in the list.
    @Test
    fun theCollectionsFoundAreListed() {
        BaseApplication.init(ApplicationProvider.getApplicationContext())
        val view = PersonalCollectionView(Robolectric.buildActivity(Activity::class.java).setup().get())
        val list = view.findViewById<RecyclerView>(R.id.collection_list)
        repeat(500) {
            if ((list.adapter?.itemCount ?: 0) == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(2, list.adapter?.itemCount ?: 0)
    }
}
