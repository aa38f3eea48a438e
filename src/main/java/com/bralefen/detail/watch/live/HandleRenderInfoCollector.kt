/*
 * Responds to whether render info exists for this live item. When it does, DyWidgetStarter gets
 * the layout and both flows inside a supervisorScope. When it does not, a CDN playback render item
 * is built for the fragment's position. That item goes to the existing widget, or a new widget is
 * created with a listener and a texture view and added to the layout. Render state is then
 * refreshed.
 */
package com.bralefen.detail.watch.live

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.engine.logfile.LogManagerLite
import com.engine.logfile.logMessage
import com.bralefen.detail.watch.live.core.LiveVideoType
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dy.DyWidgetListener
import com.bralefen.detail.watch.live.video.buildRenderItemInfo
import com.bralefen.env.WidgetZorder
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.video_render.views.RenderTextureView
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.supervisorScope

internal class HandleRenderInfoCollector(
    private val fragment: LiveVideoFragment,
    private val layout: FrameLayout,
    private val renderInfoFlow: StateFlow<List<WatchRenderInfo>>,
    private val widgetStateFlow: SharedFlow<WidgetStateAction>
) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        logMessage("LiveVideoFragment", "hasRenderInfo:$value")
        if (value) {
            // supervisorScope keeps this emit suspended until all coroutines started in it finish,
            // and a failing child does not cancel its siblings.
            supervisorScope {
                DyWidgetStarter(fragment, layout, renderInfoFlow, widgetStateFlow).start(this)
            }
        } else {
            // widgetIdProvider gets the same position as the item, so the uid and the position
            // come from one value.
            val info = fragment.liveWatch.buildRenderItemInfo(
                disableAudio = false,
                position = fragment.position,
                uidBuilder = widgetIdProvider(fragment.position),
                liveType = LiveVideoType.PLAY_CDN
            )
            // An existing widget only receives the new info, and no listener, view or view id is
            // created.
            if (fragment.liveWidget != null) {
                fragment.liveWidget?.updateRenderItemInfo(info)
            } else {
                val liveWidget = LiveWidgetFactory.createWidget(info, WidgetZorder.main_video.ordinal)
                info.disableAudio = false
                LogManagerLite.getInstance().log("LiveVideoFragment", "disableAudio 2 = true")
                liveWidget.setListener(
                    DyWidgetListener(
                        fragment.liveWatch.authorId,
                        fragment.liveWatch.sn,
                        fragment.position,
                        true,
                        fragment.widgetListener
                    )
                )
                liveWidget.getWidgetInfo().canSetBackground = false
                //优先复用缓存的 RenderTextureView
                val textureView =
                    fragment.viewCache?.obtainRenderTextureView() ?: RenderTextureView(fragment.requireContext())
                // Each newly created widget gets a fresh id, which is stored on both the view and
                // fragment.viewId.
                fragment.viewId = View.generateViewId()
                textureView.id = fragment.viewId
                //向上查找 LiveWatchContainer，找不到时再看所在的 Activity
                var parentFragment: Fragment? = fragment.parentFragment
                // The loop stops at the nearest LiveWatchContainer ancestor, or at null above the
                // top-level fragment.
                while (parentFragment != null && parentFragment !is LiveWatchContainer) {
                    parentFragment = parentFragment.parentFragment
                }
                val container = parentFragment as? LiveWatchContainer
                    ?: fragment.activity as? LiveWatchContainer
                // When neither an ancestor nor the activity is a container, position 0 is passed.
                fragment.addMainWidgetWithExtra(
                    container?.position
                        ?: 0, layout, textureView, liveWidget
                )
            }
            fragment.refreshRenderState()
        }
    }
}
