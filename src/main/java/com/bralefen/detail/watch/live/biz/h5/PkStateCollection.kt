/*
 * Collects the multi-PK game status flow from the dispatcher and passes each Boolean to a
 * PkStateCollector for the fragment.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.biz.h5.pkmethods.MultiPkMethodsDispatcher

class PkStateCollection(private val dispatch: MultiPkMethodsDispatcher, private val fragment: H5PluginFragment) {

    suspend fun run() {
        dispatch.gameStatusFlow.collect(PkStateCollector(fragment))
    }
}
