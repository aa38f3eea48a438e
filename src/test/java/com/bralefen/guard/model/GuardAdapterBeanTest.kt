package com.bralefen.guard.model

import android.app.Application
import android.os.Bundle
import android.os.Parcel
import com.bralefen.base.BaseApplication
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.manager.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The guard pendant's bean from the room's plugin: a user's image or a monster, or none while switched off. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuardAdapterBeanTest {

    @Before
    fun context() {
        BaseApplication.init(RuntimeEnvironment.getApplication())
        PreferenceManager.putBoolean("virtual_guard_enabled", true)
        PreferenceManager.putBoolean("virtual_image_enabled", true)
    }

    private fun plugin(userImage: Int) = VirtualPKInfo.Plugin().apply {
        is_user_image = userImage
        roleKey = "wolf"
        imageId = "img9"
        uid = "u1"
        property = """{"uid":"u1","gender":"F"}"""
    }

    @Test
    fun aUserImageReadsItsPersonAndAMonsterTakesItsRoleKey() {
        val user = GuardAdapterBean.fromPlugin(plugin(1), true)!!
        assertFalse(user.isMonstor)
        assertEquals("cache", user.configCacheDir)
        assertEquals("F", user.personInfo!!.gender)
        assertEquals("img9", user.imageId)

        val monster = GuardAdapterBean.fromPlugin(plugin(0), false)!!
        assertTrue(monster.isMonstor)
        assertEquals("yeguai", monster.configCacheDir)
        assertEquals("wolf", monster.imageId)
        assertNull(monster.personInfo)
    }

    @Test
    fun noBeanWhileTheVirtualGuardIsSwitchedOff() {
        PreferenceManager.putBoolean("virtual_guard_enabled", false)
        assertNull(GuardAdapterBean.fromPlugin(plugin(1), true))
    }

    @Test
    fun aBeanInABundleComesBackWithItsFields() {
        val parcel = Parcel.obtain()
        parcel.writeBundle(Bundle().apply { putParcelable("guard", GuardAdapterBean.fromPlugin(plugin(0), false)) })
        parcel.setDataPosition(0)
        val bundle = parcel.readBundle(GuardAdapterBean::class.java.classLoader)!!
        parcel.recycle()
        val bean = bundle.getParcelable<GuardAdapterBean>("guard")!!
        assertTrue(bean.isMonstor)
        assertEquals("wolf", bean.roleKey)
        assertEquals("yeguai", bean.configCacheDir)
    }
}
