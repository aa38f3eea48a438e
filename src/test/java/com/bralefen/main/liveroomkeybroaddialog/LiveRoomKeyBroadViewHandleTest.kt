package com.bralefen.main.liveroomkeybroaddialog

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.imchat.face.model.EmojiModel
import com.bralefen.imchat.face.faceview.FaceView
import com.bralefen.imchat.imchatview.BackEditText
import com.bralefen.keybroad.keybroadlayout.KeyBroadMatchingSupportChatLayout
import com.bralefen.main.keybroaddialog.CommentKeyBroadCallBack
import com.bralefen.main.keybroaddialog.KeyBroadConfigBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The room keyboard: sending hands the text on and clears it only when taken; the emoji delete takes a whole [token]. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveRoomKeyBroadViewHandleTest {

    private class Calls(val accept: Boolean) : CommentKeyBroadCallBack {
        val sent = ArrayList<String>()
        val texts = ArrayList<String>()
        val changes = ArrayList<Pair<Boolean, Int>>()
        override fun onKeyBroadChange(isOpenKeyBroad: Boolean, keyBroadHeight: Int) { changes.add(isOpenKeyBroad to keyBroadHeight) }
        override fun keyBroadOnClick(view: View) {}
        override fun onSend(content: String): Boolean { sent.add(content); return accept }
        override fun onTextChange(content: String) { texts.add(content) }
    }

    private fun handle(activity: Activity, calls: Calls) = LiveRoomKeyBroadViewHandle(activity).apply {
        bindConfig(KeyBroadConfigBean().apply { callBack = calls; enabled = true }, null)
    }

    @Test
    fun sendRefusesEmptyTextAndClearsOnlyTakenText() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val layout = KeyBroadMatchingSupportChatLayout(activity.application, null)
        val edit = BackEditText(activity)
        val taken = Calls(true)
        handle(activity, taken).sendMessage(edit, layout)
        assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast())
        assertTrue(taken.sent.isEmpty())

        edit.setText("hello")
        handle(activity, taken).sendMessage(edit, layout)
        assertEquals(listOf("hello"), taken.sent)
        assertEquals("", edit.text.toString())
        assertEquals(listOf(""), taken.texts)
        assertEquals(listOf(false to 0), taken.changes)

        val refused = Calls(false)
        edit.setText("again")
        handle(activity, refused).sendMessage(edit, layout)
        assertEquals("again", edit.text.toString())
        assertTrue(refused.texts.isEmpty())
    }

    @Test
    fun emojiDeleteRemovesWholeBracketToken() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val edit = BackEditText(activity)
        val face = FaceView(activity)
        handle(activity, Calls(true)).setupEmojiListener(face, edit)
        val listener = FaceView::class.java.getDeclaredField("sendListener").apply { isAccessible = true }
            .get(face) as com.bralefen.imchat.face.facehelper.EmojiOnSendListener
        edit.setText("hi[smile]")
        edit.setSelection(9)
        listener.onEmojiCancelled(EmojiModel())
        assertEquals("hi", edit.text.toString())
        edit.setText("a]")
        edit.setSelection(2)
        listener.onEmojiCancelled(EmojiModel())
        assertEquals("a", edit.text.toString())
    }

    @Test
    fun panelSendClosesDialogAndHandsTextOn() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val panel = LiveRoomKeyBroadBackGroundView(controller.get())
        assertEquals(View.GONE, panel.visibility)
        val sent = ArrayList<String>()
        panel.setLiveRoomKeyBroadCallBack(object : LiveRoomKeyBroadCallBack {
            override fun onContentChanged(content: String?) {}
            override fun OnSoftKeyboardStateChangedForViewMeasure(isKeyBoardShow: Boolean, height: Int) {}
            override fun OnSoftKeyboardStateChangedForOther(isKeyBoardShow: Boolean, height: Int) {}
            override fun keyBroadOnClick(v: View?) {}
            override fun onSwitchAccount() {}
            override fun onSend(content: String?) { sent.add(content!!) }
        })
        panel.show()
        shadowOf(Looper.getMainLooper()).idle()
        panel.inputView.setInputText("hello")
        val send = findByText(panel.inputView, controller.get().getString(R.string.edit_input_send))
        send.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("hello"), sent)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        controller.pause().stop().destroy()
    }

    private fun findByText(root: View, text: String): View {
        if (root is TextView && root.text.toString() == text) return root
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) {
            runCatching { return findByText(root.getChildAt(i), text) }
        }
        throw NoSuchElementException(text)
    }
}
