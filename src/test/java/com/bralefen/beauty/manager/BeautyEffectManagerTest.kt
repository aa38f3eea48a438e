package com.bralefen.beauty.manager

import com.bralefen.beauty.model.EffectButtonItem
import com.bralefen.video_render.widget.LiveCameraEffectWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BeautyEffectManagerTest {

    private fun find(item: EffectButtonItem?, path: String): EffectButtonItem? {
        if (item == null) return null
        if (item.node?.path == path) return item
        return item.children?.firstNotNullOfOrNull { find(it, path) }
    }

    /** A saved lipstick reaches the camera widget in professional mode, and keeps the default lipstick out. */
    @Test
    fun professionalModeAppliesSavedChoicesToWidget() {
        val manager = BeautyEffectManager.instance
        val lip = find(EffectDataManager.getInstance().getGroup(196608), "lip/lite/fuguhong")!!
        lip.values[0] = 0.6f
        LocalParamDataManager.applyParam(lip)
        EffectDataManager.getInstance().clearItemCache()

        BeautyEffectManager.composerDirPrefix = "/composer/"
        val widget = LiveCameraEffectWidget()
        manager.applyBeautyToWidget(widget, null)

        assertTrue(widget.composerNodes.contains("/composer/lip/lite/fuguhong"))
        assertFalse(widget.composerNodes.contains("/composer/lip/lite/doushafen"))
        assertEquals(0.6f, widget.getComposerNodeIntensity("/composer/lip/lite/fuguhong", "Internal_Makeup_Lips")!!, 0.0001f)
        assertEquals(1, widget.beautyMode)
    }

    /** Loading the selection deletes saved params that are no longer offered. */
    @Test
    fun loadingDropsRetiredParams() {
        BeautyEffectManager.instance
        LocalParamManager.getInstance().helper!!.save(
            LocalParamHelper.LocalParam("composer_node", "hair/anlan", "", 0.4f, true))
        EffectDataManager.getInstance().loadSelectedItems()
        assertFalse(LocalParamDataManager.getLocalParams()!!.any { it.node == "hair/anlan" })
    }
}
