package com.bralefen.bar.widget.keyboard

import android.app.Application
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.widget.EditText
import com.bralefen.bar.R
import com.bralefen.base.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The bar's keyboard: a typed line goes to the callback with the keyboard's type and the box is emptied; a blank one is not sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KeyBoardDialogTest {

    @Test
    fun sendHandsOnTheTypedLine() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sent = mutableListOf<String>()
        val keyboard = KeyBoardDialog()
        keyboard.setCallback(object : KeyBoardDialog.KeyboardCallback {
            override fun onKeyboardShow(height: Int) {}
            override fun onDismiss() {}
            override fun onSend(type: Int, data: String) { sent += "$type:$data" }
        })
        keyboard.showDialog(activity.supportFragmentManager,
            KeyBoardDialog.BundleBuilder().sendType(KeyBoardDialog.TYPE_DANMU).lengths(20, 20).build())
        shadowOf(Looper.getMainLooper()).idle()
        val root = keyboard.view!!
        val edit = root.findViewById<EditText>(R.id.dialog_board_edit)

        edit.setText("   ")
        root.findViewById<android.view.View>(R.id.dialog_btn_send).performClick()
        edit.setText("cheers")
        root.findViewById<android.view.View>(R.id.dialog_btn_send).performClick()

        assertEquals(listOf("1:cheers"), sent)
        assertEquals("", edit.text.toString())
        keyboard.dismissKeyboard()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
