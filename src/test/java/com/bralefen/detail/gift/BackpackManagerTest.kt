package com.bralefen.detail.gift

import android.app.Application
import android.os.Looper
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.detail.gift.model.backpack.BackpackUseBean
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Using a backpack item: the use request goes to the server and the panels hear the answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackpackManagerTest {

    companion object {
        private lateinit var backend: BackendStandIn
        private lateinit var data: File

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            data = Files.createTempDirectory("backend").toFile()
            File(data, "WALLET").mkdirs()
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private val events = mutableListOf<String>()

    private val listener = object : BackpackManager.BackpackItemUseListener {
        override fun onDismiss() {}
        override fun onRefresh() {}
        override fun onUseFailed(reason: Int, backpackItem: BackpackItem?, errno: Int, error: String?, json: String?, isSubmit: Boolean) {
            events.add("failed:$errno")
        }
        override fun onRepeatUse(backpackUseBean: BackpackUseBean?, backpackItem: BackpackItem?, dataId: String?, isSubmit: Boolean) {}
        override fun onUseSuccess(reason: Int, backpackItem: BackpackItem?, useNumber: String?, lastOne: Boolean, ddl: Int, checkHashCode: String?) {
            events.add("used:$useNumber:$lastOne")
        }
        override fun onItemUpdated(backpackItem: BackpackItem?) {}
    }

    private fun use(answer: String) {
        File(data, "WALLET/BACKPACK_USE.json").writeText(answer)
        val bean = BackpackUseBean().apply { userid = "host1"; liveid = "live1"; platform = 1 }
        val item = BackpackItem().apply { item_id = 77 }
        BackpackListenerManager.addListener(listener)
        try {
            BackpackManager.useItem(bean, item, null)
            val end = System.currentTimeMillis() + 10_000
            while (events.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        } finally {
            BackpackListenerManager.removeListener(listener)
        }
    }

    @Test
    fun usedItemIsReportedWithTheServersUseNumber() {
        use("""{"errno":0,"errmsg":"","data":{"use_number":"3","last_one":true,"ddl":10,"check_hash_code":"h"}}""")
        assertEquals(listOf("used:3:true"), events)
        val request = backend.requests().last { it.path.endsWith("/WALLET/BACKPACK_USE") }
        assertTrue(request.body, request.body.contains("77") && request.body.contains("host1"))
    }

    @Test
    fun refusedUseIsReportedAsFailure() {
        use("""{"errno":2202,"errmsg":"no","data":{}}""")
        assertEquals(listOf("failed:2202"), events)
    }
}
