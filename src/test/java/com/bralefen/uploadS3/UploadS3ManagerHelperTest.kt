package com.bralefen.uploadS3

import android.app.Application
import android.os.Looper
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.DelicateCoroutinesApi
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A file goes up through the storage service: presigned address, the put of its bytes, the status report. */
@OptIn(DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UploadS3ManagerHelperTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private val data: File = Files.createTempDirectory("backend").toFile()

        private fun answer(path: String, json: String) =
            File(data, path).apply { parentFile!!.mkdirs() }.writeText(json)

        /** The storage service hands out an address under /storage/put/ for the file. */
        private fun presign(name: String) = answer("storage/getPresignedUploadInfoV2.json",
            """{"requestId":"r-$name","info":{"presignedUrl":"/storage/put/$name","method":"PUT",
               "url":"https://cdn.test/$name.png","payload":"{\"thumb\":\"https://cdn.test/t1.png\"}"}}""")

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            answer("storage/put/f1.json", "{}")
            answer("storage/reportUploadStatusV2.json", """{"ok":true}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private fun upload(answer: JsonRequestListener) {
        val file = Files.createTempFile("pic", ".png").toFile().apply { writeText("picture-bytes") }
        var done = false
        UploadS3ManagerHelper.uploadFileWithNewSDKJson("feed", file, object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {
                answer.onResponse(jsonObject)
                done = true
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) {
                answer.onFailure(e, errno, msg, jsonObject)
                done = true
            }
        })
        val until = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done)
    }

    @Test
    fun uploadPutsTheBytesAndAnswersTheUrlAndThumb() {
        presign("f1")
        var json: JSONObject? = null
        var failure: String? = null
        upload(object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) { json = jsonObject }
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) { failure = msg }
        })
        assertNull(failure)
        val item = json!!.getJSONArray("data").getJSONObject(0)
        assertEquals("https://cdn.test/f1.png", item.getString("url"))
        assertEquals("https://cdn.test/t1.png", item.getJSONObject("payload").getString("thumb"))
        val put = backend.requests().single { it.path == "/storage/put/f1" }
        assertEquals("PUT", put.method)
        assertEquals("picture-bytes", put.body)
        val asked = backend.requests().last { it.path == "/storage/getPresignedUploadInfoV2" }
        assertTrue(asked.body, asked.body.contains("\"scene\":\"feed\"") && asked.body.contains("\"appId\":1001"))
        assertTrue(backend.requests().last { it.path == "/storage/reportUploadStatusV2" }.body.contains("\"success\":true"))
    }

    @Test
    fun refusedPutIsReportedAndFailsTheUpload() {
        presign("gone")
        var failure: String? = null
        upload(object : JsonRequestListener {
            override fun onResponse(jsonObject: JSONObject?) {}
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, jsonObject: JSONObject?) { failure = msg }
        })
        assertEquals("upload failed: 404", failure)
        val report = backend.requests().last { it.path == "/storage/reportUploadStatusV2" }.body
        assertTrue(report, report.contains("\"requestId\":\"r-gone\"") && report.contains("\"success\":false"))
    }
}
