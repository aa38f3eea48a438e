package com.bralefen.laboratory.view

import android.app.Activity
import android.app.Application
import android.widget.ImageView
import com.bralefen.R
import com.bralefen.dialog.CustomDialogV2
import com.bralefen.laboratory.IEvaluateClickListener
import com.bralefen.laboratory.info.LaboratoryMainInfo
import com.bralefen.manager.PreferenceManager
import com.bralefen.upgrade.UpgradeActivity
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A laboratory row: its icon switches the stored effect; below the item's version the upgrade dialog comes first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LaboratorySettingItemViewTest {

    @After
    fun tearDown() = PreferenceManager.setDancingEffectOn(false)

    private fun item(minVersion: String) = Gson().fromJson(
        """{"name":"dancingeffect","title":"跳舞特效","description":"d","button_text":"体验","min_version":"$minVersion"}""",
        LaboratoryMainInfo.SettingsBean.ListBean::class.java,
    )

    @Test
    fun tappingTheIconSwitchesTheStoredEffect() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LaboratorySettingItemView(activity)
        val clicks = mutableListOf<String>()
        view.bind(item("0"), IEvaluateClickListener { name, _, _ -> clicks.add(name) })
        val icon = view.findViewById<ImageView>(R.id.Vn)

        icon.performClick()
        assertTrue(PreferenceManager.isDancingEffectOn())
        assertEquals(R.drawable.k5, shadowOf(icon.drawable).createdFromResId)
        icon.performClick()
        assertFalse(PreferenceManager.isDancingEffectOn())
        assertEquals(R.drawable.j5, shadowOf(icon.drawable).createdFromResId)

        view.findViewById<android.view.View>(R.id.FX).performClick()
        assertEquals(listOf("dancingeffect"), clicks)
    }

    @Test
    fun belowTheItemsVersionTheButtonAsksToUpgrade() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LaboratorySettingItemView(activity)
        val clicks = mutableListOf<String>()
        view.bind(item("999.0"), IEvaluateClickListener { name, _, _ -> clicks.add(name) })

        view.findViewById<android.view.View>(R.id.FX).performClick()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialogV2
        assertEquals("开启此功能需更新至最新版本，是否更新？", dialog.contentView.text.toString())
        dialog.confirmButton.performClick()
        assertEquals(UpgradeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(clicks.isEmpty())
    }
}
