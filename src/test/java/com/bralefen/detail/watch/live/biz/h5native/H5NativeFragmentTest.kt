package com.bralefen.detail.watch.live.biz.h5native

import android.app.Application
import androidx.fragment.app.FragmentActivity
import com.bralefen.detail.view.H5NativeView
import com.bralefen.h5plugin.info.NativeViewInfo
import com.bralefen.h5plugin.info.NativeViewItemFrameInfo
import com.bralefen.h5plugin.info.NativeViewItemInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The plugin's native images are drawn into the fragment's view, also after that view was made anew. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class H5NativeFragmentTest {

    @Test
    fun infoIsBoundToTheViewShownAfterItIsRecreated() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = H5NativeFragment.newInstance()
        val fm = activity.supportFragmentManager
        fm.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val info = NativeViewInfo("cb")
        info.items.add(NativeViewItemInfo("gift", "https://img.example.org/a.png", false, NativeViewItemFrameInfo(1, 2, 30, 30)))
        fragment.bindViewInfo(info)

        fm.beginTransaction().detach(fragment).commitNow()
        fm.beginTransaction().attach(fragment).commitNow()
        fragment.bindViewInfo(info)

        assertEquals(1, (fragment.requireView() as H5NativeView).childCount)
    }
}
