/*
 * Keeps ChangeClearnessManager's live stream in step with each emitted bean.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.LiveStreamBean
import com.bralefen.detail.manager.ChangeClearnessManager
import kotlinx.coroutines.flow.FlowCollector

internal object LiveStreamsCollector : FlowCollector<LiveStreamBean?> {
    override suspend fun emit(value: LiveStreamBean?) {
        // A null bean, null streams or an empty list all clear the manager by passing null.
        if (value?.streams?.isNotEmpty() == true) {
            ChangeClearnessManager.getInstance().setLiveStream(value)
        } else {
            ChangeClearnessManager.getInstance().setLiveStream(null)
        }
    }
}
