/*
 * Combines the invite live window with the float window state into the single LiveData that this
 * view model exposes. A new invite window is passed through only while the float window is
 * reported closed. Opening the float window clears the value to null. When LiveWindowVisible turns
 * true, the current invite window is copied over if it differs and the float window is not open.
 */
package com.bralefen.main.livewindow

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.bralefen.autoinvite.AutoInviteLiveData
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper
import com.bralefen.home.channels.hot.LiveWindow
import com.bralefen.home.channels.hot.livewindow.LiveWindowVisible
import com.bralefen.home.channels.hot.livewindow.OutLiveWindowViewModel

@StabilityInferred(parameters = 0)
class OutLiveWindowInstance(app: Application) : OutLiveWindowViewModel(app) {

    private val liveWindowData = MediatorLiveData<LiveWindow>()

    private fun onInviteWindowChanged(window: LiveWindow?) {
        // Only an explicit false lets the invite through, so an unknown (null) float state drops
        // it.
        if (WatchesLiveFloatWindowHelper.floatWindowOpen().value == false) {
            liveWindowData.setValue(window)
        }
    }

    init {
        val inviteLiveData = AutoInviteLiveData.inviteWindow()
        liveWindowData.addSource(inviteLiveData, ::onInviteWindowChanged)
        val floatAvailable: LiveData<Boolean> = WatchesLiveFloatWindowHelper.floatWindowOpen()
        fun onStateChange(isOpen: Boolean) {
            if (isOpen) {
                liveWindowData.setValue(null)
            }
        }
        liveWindowData.addSource(floatAvailable, ::onStateChange)
        fun onLiveWindowVisibilityChanged(isVisible: Boolean) {
            // Unlike onInviteWindowChanged, this treats an unknown float state as closed.
            val isFloatOpen = WatchesLiveFloatWindowHelper.floatWindowOpen().value ?: false

            val liveWindowFromInvite = AutoInviteLiveData.inviteWindow().value
            val liveWindowFromSelf = liveWindowData.value
            // Example: visible is true, float is closed, the invite is window A and this holds
            // null, so A is set; if this already holds A, nothing happens.
            if (!isVisible || liveWindowFromInvite == liveWindowFromSelf || isFloatOpen) return
            liveWindowData.setValue(liveWindowFromInvite)
        }
        liveWindowData.addSource(LiveWindowVisible, ::onLiveWindowVisibilityChanged)
    }

    /**
     * MediatorLiveData follows its sources only while it has active observers, so none of the
     * rules above run until this is observed.
     */
    override fun getLiveWindowLiveData(): LiveData<LiveWindow>? = liveWindowData

    override fun onLiveWindowChanged(liveWindow: LiveWindow) {
        super.onLiveWindowChanged(liveWindow)
        // The invite session is notified after the base class has handled the change.
        AutoInviteLiveData.inviteSession().onLiveWindowChanged()
    }
}
