/*
 * Mutes watch audio when the app goes to the background and unmutes it on return to the
 * foreground, logging the change and the resulting mute state each time.
 */
package com.bralefen.detail.watch

import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.bralefen.base.background.BackgroundListener
import com.bralefen.detail.floatwindow.mute.WatchesMuteHelper
import com.bralefen.manager.PreferenceManager
import com.bralefen.render.LiveWidgetFactory

class WatchListBackgroundListener : BackgroundListener {
    override fun onForeground() {
        // Both callbacks do nothing unless the background-mute preference is on, so with it off
        // the current mute state is left untouched.
        if (!PreferenceManager.isBackgroundMuteEnabled()) {
            return
        }
        LogManager.getInstance().log("WatchListFragment", "后台静音:onForeground:恢复声音")
        WatchesMuteHelper.setMute(false)
        LogManagerLite.getInstance().log("WatchListFragment", "LiveWidgetFactory.muteAudio44 = " + LiveWidgetFactory.getMuteAudio())
    }

    override fun onBackground() {
        if (!PreferenceManager.isBackgroundMuteEnabled()) {
            return
        }
        LogManager.getInstance().log("WatchListFragment", "后台静音:onBackground:静音")
        WatchesMuteHelper.setMute(true)
        LogManagerLite.getInstance().log("WatchListFragment", "LiveWidgetFactory.muteAudio43 = " + LiveWidgetFactory.getMuteAudio())
    }
}
