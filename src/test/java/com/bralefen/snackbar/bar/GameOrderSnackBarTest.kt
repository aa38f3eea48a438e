package com.bralefen.snackbar.bar

import android.app.Activity
import android.app.Application
import android.widget.FrameLayout
import com.bralefen.push.PushGameOrderBean
import com.bralefen.standin.TestViews
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A game-order push shows its bar: the order's title, subtitle and button text on the card. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameOrderSnackBarTest {

    @Test
    fun gameOrderBarShowsTheOrder() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val container = FrameLayout(controller.get()).also { controller.get().setContentView(it) }
        val bean = PushGameOrderBean().apply {
            title = "开黑订单"; subTitle = "3人等你"; buttonText = "去接单"; duration = 30
            titleColor = "#FFFFFF"; subTitleColor = "#CCCCCC"; buttonTextColor = "#FFFFFF"; buttonBgColor = "#FF4A6B"
        }
        val bar = GameOrderSnackBar.makeSnackBar(controller.get(), container, bean, object : PushGameOrderBean.GameOrderListener {
            override fun onSelected(scheme: String?) {}
            override fun dismiss() {}
        })
        try {
            bar.attachAndAnimate()
            assertNotNull(TestViews.findText(container, "开黑订单"))
            assertNotNull(TestViews.findText(container, "3人等你"))
            assertNotNull(TestViews.findText(container, "去接单"))
        } finally {
            bar.dismiss()
            controller.destroy()
        }
    }
}
