package com.bralefen.dynamicpublish.dialog

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import com.bralefen.dynamicpublish.R
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.utils.ToastUtils
import java.io.File
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A new collection is named in the bottom dialog: the name's length is checked, then FEED/ADD_COLLECTION creates it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DynamicCollectionsAddDialogTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "FEED").mkdirs()
            File(data, "FEED/ADD_COLLECTION.json").writeText("""{"errno":0,"errmsg":"","data":{}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    @Test
    fun aNameOfTwoToSixCharactersCreatesTheCollection() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // what the application's onCreate sets up
        ToastUtils.appContext = app
        BaseApplication.init(app)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var added = false
        val dialog = DynamicCollectionsAddDialog.newInstance(activity)
        dialog.setCallback(object : DynamicCollectionsAddDialog.CollectionsAddCallback {
            override fun onCollectionAdded() { added = true }
        })
        dialog.show()
        val name = dialog.findViewById<EditText>(R.id.et_collection_name)

        name.setText("歌")
        dialog.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        assertEquals(app.getString(R.string.collection_name_length_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(backend.requests().none { it.path == "/FEED/ADD_COLLECTION" })

        name.setText("我的歌单")
        dialog.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        repeat(500) {
            if (!added) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        assertTrue(added)
        assertTrue(backend.requests().single { it.path == "/FEED/ADD_COLLECTION" }.query.contains("collection_name="))
        assertEquals(app.getString(R.string.collection_add_success), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
    }
}
