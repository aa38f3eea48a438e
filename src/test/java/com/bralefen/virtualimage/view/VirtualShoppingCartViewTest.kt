package com.bralefen.virtualimage.view

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.standin.BackendStandIn
import com.bralefen.standin.TestBackend
import com.bralefen.virtualimage.info.VirtualGoodsInfo
import com.bralefen.virtualimage.listener.IVirtualMallOnClickListener
import com.google.gson.Gson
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The mall's cart buys the checked goods (VirtualImage/CART_BUY) and gives only a total above zero. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VirtualShoppingCartViewTest {

    companion object {
        private lateinit var backend: BackendStandIn

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            val data = Files.createTempDirectory("backend").toFile()
            File(data, "VirtualImage").mkdirs()
            File(data, "VirtualImage/CART_BUY.json").writeText("""{"errno":0,"errmsg":"","data":{"success":true}}""")
            backend = TestBackend.start(data)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() {
            TestBackend.stop(backend)
        }
    }

    private val goods: List<VirtualGoodsInfo> = Gson().fromJson(
        """[{"goodsId":"7","goodsName":"帽子","unit":"hat","priceConfig":[{"type":"week","title":"7天","amount":100}]},
            {"goodsId":"8","goodsName":"外套","unit":"coat","anchorHas":true,"priceConfig":[{"type":"week","title":"7天","amount":50}]}]""",
        Array<VirtualGoodsInfo>::class.java).toList()

    @Test
    fun buyingSendsTheCheckedGoods_givingNeedsATotalAboveZero() {
        BaseApplication.init(ApplicationProvider.getApplicationContext())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val cart = VirtualShoppingCartView(activity, null)
        val events = mutableListOf<String>()
        cart.setOnMallClickListener(object : IVirtualMallOnClickListener {
            override fun onRequestStart(isGift: Boolean) { events += "start" }
            override fun onRequestSuccess(isGift: Boolean) { events += "success" }
            override fun onRequestFailed(isGift: Boolean, errno: Int, errmsg: String?) { events += "failed" }
            override fun onBuySuccessClick() {}
            override fun onGiveSuccessFirstClick() {}
            override fun onGiveSuccessSecondClick() {}
            override fun onCartItemCheckChanged(goods: VirtualGoodsInfo?, checked: Boolean) {}
        })
        cart.setCartData(goods, null, null)
        assertEquals("150豆", cart.findViewById<TextView>(R.id.cart_total_amount).text.toString())
        cart.findViewById<TextView>(R.id.cart_buy_button).performClick()
        repeat(300) {
            if (!events.contains("success")) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        val buy = backend.requests().first { it.path == "/VirtualImage/CART_BUY" }
        assertTrue(buy.body, buy.body.contains("\"goodsId\":7") && buy.body.contains("\"amount\":150"))
        assertEquals(listOf("start", "success"), events)
        assertTrue(ShadowDialog.getLatestDialog() is VirtualCustomDialog)
        ShadowDialog.getLatestDialog().dismiss()

        // giving only what the anchor owns counts 0 beans: refused with a note, nothing sent
        cart.setCartData(goods.subList(1, 2), "a1", "1")
        cart.findViewById<TextView>(R.id.cart_buy_button).performClick()
        assertEquals("选中商品总价大于0豆才可赠送哦", ShadowToast.getTextOfLatestToast())
        assertEquals(1, backend.requests().count { it.path.startsWith("/VirtualImage/CART_") })
        shadowOf(Looper.getMainLooper()).idle()
    }
}
