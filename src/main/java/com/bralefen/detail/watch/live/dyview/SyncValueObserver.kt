/*
 * Applies a batch of sync values to the root view, renders it, waits for layout, then collects
 * media render info for the fragment's listener. In the proom case the info is passed on as is.
 * Otherwise it is merged with the latest link modes. Both the collection and observeSetting run
 * inside one supervisor scope, so onSyncValues suspends until their work ends.
 */
package com.bralefen.detail.watch.live.dyview

import android.view.View
import android.view.ViewGroup
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkModeEntity
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.utils.awaitLayout
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

internal class SyncValueObserver(
    private val fragment: DyViewFragment,
    private val rootView: DyRootView,
    private val linkModes: StateFlow<Map<String, LinkModeEntity>>
) {
    /**
     * Keys are dropped and duplicate values collapse into a set. An empty batch returns before
     * anything is rendered or collected.
     */
    suspend fun onSyncValues(values: Map<SyncKey.KeyOfSyncKey, SyncValue>) {
        val syncValues = values.values.toSet()
        if (syncValues.isEmpty()) {
            return
        }

        "observeSync syncValue:\n${syncValues.joinToString("\t\n")}".let {}

        fragment.updateWithSync(rootView, syncValues)

        fragment.dyManager.render(rootView)
        rootView.renderView?.getView()?.also { view: View ->
            view.requestLayout()
            // Render info is collected only after this layout pass completes. If renderView or its
            // view is null, the wait is skipped.
            view.awaitLayout()
        }

        // A new manager is built for every non-empty batch. requireView throws if the fragment
        // currently has no view.
        val mediaInfoManager = DyMediaInfoManager(rootView, fragment.requireView() as ViewGroup, fragment.listener)
        mediaInfoManager.collectRenderInfo()
        fragment.showTipsGuide()

        supervisorScope {
            launch {
                if (fragment.isProom()) {
                    mediaInfoManager.renderInfos
                        .distinctUntilChanged { old, new -> old == new }
                        .collect {
                            fragment.listener?.onRenderInfoChanged(it)
                        }
                } else {
                    // 按连麦视频开关标记各路画面的静音状态
                    linkModes
                        .combine(
                            mediaInfoManager.renderInfos,
                            transform = { map: Map<String, LinkModeEntity>, baseRenderInfos: List<WatchRenderInfo> ->
                                baseRenderInfos.map { baseInfo ->
                                    val info = map[baseInfo.uid]
                                    // A uid with no link mode entry counts as video enabled, so
                                    // hideVideo stays false.
                                    baseInfo.copy(
                                        hideVideo = !(info?.isVideoEnabled ?: true)
                                    )
                                }
                            })
                        .distinctUntilChanged()
                        .onEach {
                            // Each emission flags hideVideo only for uids whose link mode reports
                            // video disabled. distinctUntilChanged drops repeats, such as a link
                            // mode change that leaves every flag the same.
                            fragment.listener?.onRenderInfoChanged(it)
                        }
                        .collect()
                }
            }
            // observeSetting gets this supervisor scope, so work it starts there is not cancelled
            // if the render info collection fails.
            fragment.observeSetting(this, linkModes, rootView)
        }

    }
}
