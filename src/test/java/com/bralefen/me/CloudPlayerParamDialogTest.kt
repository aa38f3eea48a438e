package com.bralefen.me

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.video_render.CloudPlayerRender
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The cloud player parameter dialog shows the saved text and its confirm saves and tells the host. */
@RunWith(RobolectricTestRunner::class)
class CloudPlayerParamDialogTest {

    class Host : Fragment(), OnSettingChanged {
        val changes = ArrayList<String>()
        override fun onSettingChanged(text: String) {
            changes.add(text)
        }
    }

    private fun open(activity: FragmentActivity, host: Host): CloudPlayerParamDialog {
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val dialog = CloudPlayerParamDialog()
        dialog.show(host.childFragmentManager, "param")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun confirmSavesTheTextForThePlayerAndTellsTheParentFragment() {
        PreferenceManagerLite.putStringPref("cloud_player_setting_text", "a=1")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val host = Host()
        val dialog = open(activity, host)
        val edit = dialog.requireView().findViewById<EditText>(R.id.et_cloud_player_param)
        assertEquals("a=1", edit.text.toString())

        edit.setText("b=2")
        dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("b=2", CloudPlayerRender.EXTRA_CONTROL)
        assertEquals("b=2", PreferenceManagerLite.getStringPref("cloud_player_setting_text"))
        assertEquals(listOf("b=2"), host.changes)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun withNothingSavedThePlayersCurrentParametersAreShown() {
        CloudPlayerRender.EXTRA_CONTROL = "c=3"
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = open(activity, Host())

        assertEquals("c=3", dialog.requireView().findViewById<EditText>(R.id.et_cloud_player_param).text.toString())
    }
}
