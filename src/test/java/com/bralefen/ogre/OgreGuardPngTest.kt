package com.bralefen.ogre

import android.app.Application
import android.os.SystemClock
import com.bralefen.base.BaseApplication
import com.bralefen.gift.anim.EffectAnimCallback
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.virtualimage.info.VirtualCommonBean
import com.bralefen.virtualimage.info.VirtualPersonInfo
import com.bralefen.virtualimage.manager.VirtualConfig
import org.junit.Assert.assertEquals
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A guard pendant's play: an installed but expired guard only ends; a guard whose scene is not installed starts and ends at once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OgreGuardPngTest {
    private val events = mutableListOf<String>()
    private val callback = object : EffectAnimCallback {
        override fun onEffectStart() { events.add("start") }
        override fun onEffectEnd() { events.add("end") }
    }

    private fun guard(endTime: Long, sceneId: String = "scene_not_installed") = GuardAdapterBean().apply {
        guardEndTime = endTime
        roleBean = VirtualCommonBean.GenderBean().apply { setSenceID(sceneId) }
    }

    @Test
    fun anInstalledButExpiredGuardEndsWithoutStarting() {
        val scene = File(VirtualConfig.getResourceDir() + "scene_installed")
        scene.mkdirs()
        try {
            SystemClock.sleep(10)
            OgreGuardPng().play(guard(SystemClock.elapsedRealtime(), "scene_installed"), callback)
            assertEquals(listOf("end"), events)
        } finally {
            scene.deleteRecursively()
        }
    }

    @Test
    fun aGuardWhoseSceneIsMissingStartsAndEnds() {
        OgreGuardPng().play(guard(0), callback)
        assertEquals(listOf("start", "end"), events)
    }

    @Test
    fun aGuardPlayedBeforeAnyViewIsSetStartsAndEnds() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        val scene = File(VirtualConfig.getResourceDir() + "scene_installed")
        scene.mkdirs()
        try {
            File(scene, "config.json").writeText("{}")
            val bean = guard(0, "scene_installed").apply {
                personInfo = VirtualPersonInfo().apply {
                    imageId = "g1"
                    imageStandard = "standard"
                }
            }
            OgreGuardPng().play(bean, callback)
            assertEquals(listOf("start", "end"), events)
        } finally {
            scene.deleteRecursively()
        }
    }
}
