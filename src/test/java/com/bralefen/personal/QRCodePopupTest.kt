package com.bralefen.personal

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.AuchorBean
import com.bralefen.share.ShareInfo
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.nio.file.Files
import org.junit.AfterClass
import com.facebook.drawee.backends.pipeline.Fresco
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

/** The profile's QR code popup asks the server for the code; a failed answer lets a tap ask again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QRCodePopupTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = TestBackend.start(Files.createTempDirectory("backend").toFile())
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = TestBackend.stop(backend)
    }

    private fun awaitRequests(count: Int) {
        repeat(500) {
            if (backend.requests().size >= count) return
            Thread.sleep(10)
        }
    }

    @Test
    fun profileCodeRequestFailsAndATapOnTheCodeAsksAgain() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.init(app)
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val popup = QRCodePopup(activity, AuchorBean().apply { uid = "42"; avatar = "https://example.invalid/a.png" })
        popup.show()
        val content = shadowOf(app).latestPopupWindow.contentView
        val before = backend.requests().size

        popup.setShareInfo(ShareInfo().apply { from = 3 })
        awaitRequests(before + 1)
        val status = content.findViewById<TextView>(R.id.qr_status)
        for (i in 0 until 500) {
            if (status.text.toString() == app.getString(R.string.qr_load_failed)) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(app.getString(R.string.qr_load_failed), status.text.toString())
        val sent = backend.requests()[before]
        assertEquals("/SHARE/QRCODE", sent.path)
        assertTrue(sent.query, sent.query.contains("type=profile") && sent.query.contains("uid=42")
            && !sent.query.contains("https"))

        content.findViewById<View>(R.id.qr_image).performClick()
        assertEquals(app.getString(R.string.qr_loading), status.text.toString())
        awaitRequests(before + 2)
        assertEquals(before + 2, backend.requests().size)
        popup.dismiss()
    }
}
