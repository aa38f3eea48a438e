package com.prinono.zego.subscript

import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.bralefen.base.BaseApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The folded badge bar shares the badge view model of its parent and expands it when tapped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FoldSubscriptFragmentTest {

    /** Stands where the room's badge fragment stands: it owns the shared view model. */
    class Host : Fragment() {
        lateinit var vm: WatchSubscriptViewModel

        override val defaultViewModelProviderFactory: ViewModelProvider.Factory
            get() = object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    WatchSubscriptViewModel("r1", "room1", "a1", requireActivity().application).also { vm = it } as T
            }

        override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, state: android.os.Bundle?) =
            FrameLayout(requireContext()).apply { id = 0x7e000001 }
    }

    @Test
    fun tapExpands() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        BaseApplication.init(activity.application)
        val host = Host()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val fold = FoldSubscriptFragment.newInstance()
        host.childFragmentManager.beginTransaction().add(0x7e000001, fold).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        host.vm.toggleExpand(false)
        assertFalse(host.vm.expandState.value)
        fold.requireView().performClick()
        assertTrue(host.vm.expandState.value)
    }
}
