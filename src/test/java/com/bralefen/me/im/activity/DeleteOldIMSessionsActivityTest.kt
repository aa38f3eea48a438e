package com.bralefen.me.im.activity

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.imchat.ImTestStore
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.knightgroup.view.ConfirmDialog
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The old IM sessions screen: one row per account with stored sessions; a cleanup keeps the newest 2000. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeleteOldIMSessionsActivityTest {

    @Before
    fun signIn() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(UserUtilsLite.PREFS, 0).edit().putString(UserUtilsLite.KEY_UID, "701").commit()
        ImTestStore.freshDatabase(app)
        BaseApplication.init(app)
        ToastUtils.appContext = app
    }

    private fun store(owner: String, count: Int) {
        ContactManager.getInstance().saveOrUpdateContacts((1..count).map { i ->
            ContactBean().apply { userid = "$owner-$i"; setOwner(owner); datetime = i.toLong() }
        }, owner)
    }

    private fun waitFor(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun rows(list: RecyclerView): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_owner_info).text.toString() }
    }

    @Test
    fun eachOwnerIsARowAndFewSessionsNeedNoCleanup() {
        store("701", 3)
        store("702", 1)
        val activity = Robolectric.buildActivity(DeleteOldIMSessionsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.ZR)
        waitFor { list.adapter!!.itemCount == 2 }

        assertEquals(listOf("701 (3)", "702 (1)"), rows(list).sorted())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.Oa).visibility)

        list.getChildAt(0).findViewById<View>(R.id.tv_select_owner).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.j1), ShadowToast.getTextOfLatestToast())
        assertEquals(3, ContactManager.getInstance().findAllUserByOwner("701").size)
    }

    @Test
    fun cleanupDeletesAllButTheNewest2000AfterConfirming() {
        store("701", 2003)
        val activity = Robolectric.buildActivity(DeleteOldIMSessionsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.ZR)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("701 (2003)"), rows(list))

        list.getChildAt(0).findViewById<View>(R.id.tv_select_owner).performClick()
        waitFor { ShadowDialog.getLatestDialog() is CustomDialogNew }
        (ShadowDialog.getLatestDialog() as CustomDialogNew).confirmButton.performClick()
        waitFor { rows(list) == listOf("701 (2000)") }

        assertEquals(listOf("701 (2000)"), rows(list))
        // the deletion's progress showed in the plain confirm dialog, without buttons, and closed at the end
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<ConfirmDialog>().single()
        assertEquals("正在清理", progress.findViewById<TextView>(R.id.confirm_dialog_title).text.toString())
        assertEquals("已删除 3/3", progress.findViewById<TextView>(R.id.confirm_dialog_content).text.toString())
        assertEquals(View.GONE, progress.findViewById<View>(R.id.confirm_dialog_buttons).visibility)
        assertFalse(progress.isShowing)
        val kept = ContactManager.getInstance().findAllUserByOwner("701").map { it.userid }.toSet()
        assertEquals(setOf("701-1", "701-2", "701-3"), (1..2003).map { "701-$it" }.toSet() - kept)
    }
}
