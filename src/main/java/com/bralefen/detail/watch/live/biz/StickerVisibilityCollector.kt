/*
 * Adds or removes the sticker container child fragment as visibility flips, configuring a newly
 * added container with the view-model's sync data flow and the watch's relate id.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.R
import com.bralefen.detail.watch.live.biz.sticker.StickerContainerFragment
import com.bralefen.detail.watch.live.biz.sticker.config
import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.handleSticker` 内的监听器，负责添加或移除贴纸容器。 */
internal class StickerVisibilityCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val visible = value
        if (visible) {
            val fragment = StickerContainerFragment.newInstance()
            liveFragment.childFragmentManager.beginTransaction().add(R.id.sticker_container, fragment, "StickerContainer")
                .commit()
            // commit() only schedules the add, so config is called on the new instance before the
            // transaction runs.
            fragment.config(
                liveFragment.liveBizViewModel.syncDataFlow,
                liveFragment.liveWatch.relateId
            )
        } else {
            // Removal takes whatever fragment occupies the container; if there is none, nothing
            // happens.
            liveFragment.childFragmentManager.findFragmentById(R.id.sticker_container)
                ?.let { liveFragment.childFragmentManager.beginTransaction().remove(it).commit() }
        }
    }
}
