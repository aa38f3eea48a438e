/*
 * Handles activity results delivered through a flow. For request code 2001 while the fragment
 * still flags a login as required, it unmutes watch audio, logs the mute state and clears the
 * flag. Then, on any result other than RESULT_OK, it waits a configured delay before reporting an
 * experiment timeout.
 */
package com.bralefen.detail.watch

import android.app.Activity
import com.engine.logfile.LogManagerLite
import com.bralefen.ab.FinderABManager
import com.bralefen.detail.floatwindow.mute.WatchesMuteHelper
import com.bralefen.detail.watch.activityresult.ActivityResultBean
import com.bralefen.render.LiveWidgetFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class WatchListActivityResultHandler(
    private val fragment: WatchListFragment
) : FlowCollector<ActivityResultBean> {

    override suspend fun emit(value: ActivityResultBean) {
        handleResult(value)
    }

    private suspend fun handleResult(bean: ActivityResultBean) {
        val requestCode = bean.requestCode
        val resultCode = bean.resultCode
        if (requestCode == 2001 && fragment.isLoginRequired()) {
            WatchesMuteHelper.setMute(false)
            LogManagerLite.getInstance().log(
                "WatchListFragment",
                "LiveWidgetFactory.muteAudio42 = " + LiveWidgetFactory.getMuteAudio()
            )
            fragment.setLoginRequired(false)
            if (resultCode != Activity.RESULT_OK) {
                // Seconds become milliseconds, so 3 gives a 3000 ms suspension before
                // onExperimentTimeout runs.
                val tick = FinderABManager.getDelaySeconds() * 1000L
                delay(tick)
                fragment.onExperimentTimeout()
            }
        }
    }
}
