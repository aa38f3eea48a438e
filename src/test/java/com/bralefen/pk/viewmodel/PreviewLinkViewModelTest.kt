package com.bralefen.pk.viewmodel

import android.app.Application
import android.os.Looper
import com.bralefen.pk.bean.PreviewLiveH5Bean
import com.bralefen.virtuallive.info.VirtualLiveSelectInfo
import com.bralefen.virtuallive.manager.VirtualLiveManager
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager
import com.engine.utils.JSONUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The link preview lists the page's modes; in AR mode with no known role it picks the first AR role. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PreviewLinkViewModelTest {

    @After
    fun tearDown() {
        VirtualLiveManager.setArLists(null, null)
    }

    private fun role(id: Long) = VirtualLiveSelectInfo().apply { type = 2; roleId = id }

    @Test
    fun arModeSelectsTheFirstRoleWhenTheStoredOneIsGone() {
        VirtualLiveRoleManager.setSelectedRoleId(99L)
        VirtualLiveManager.setArLists(listOf(role(5L)), listOf(role(6L)))
        val bean = JSONUtils.fromJson(
            PreviewLiveH5Bean::class.java,
            """{"mode": "ar", "mode_list": ["video", "audio", "ar"], "disabled": ["public_ar"]}"""
        )
        val model = PreviewLinkViewModel()
        model.initData(bean)
        var list: List<VirtualLiveSelectInfo>? = null
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            list = model.getSelectInfoList().value
            if (list != null) break
            Thread.sleep(10)
        }

        assertEquals(listOf(0, 1, 2), list!!.map { it.type })
        assertEquals(listOf(false, false, true), list.map { it.selected })
        assertEquals(5L, VirtualLiveRoleManager.getSelectedRoleId())
    }
}
