/*
 * Keeps a state flow with one render-info entry per media container in the dynamic view tree, so
 * observers can place and play each stream. collectRenderInfo walks the tree and snapshots each
 * container's stream data and its bounds in rootView coordinates. It publishes the whole list,
 * then attaches one shared listener to every container. That listener later patches single
 * entries, matched by view id, when a container's layout changes or it binds a stream, and it
 * forwards seat updates to the fragment listener.
 */
package com.bralefen.detail.watch.live.dyview

import android.graphics.Rect
import android.view.ViewGroup
import com.engine.logfile.logMessage
import com.bralefen.detail.watch.live.core.DyMediaInfo
import com.bralefen.detail.watch.live.core.DyMediaRelay
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.dylayout.virtual.views.protocol.DyMediaContainer
import com.bralefen.dylayout.virtual.views.protocol.DyMediaRenderListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class DyMediaInfoManager constructor(
    private val dyRootView: DyRootView,
    private val rootView: ViewGroup,
    val listener: DyViewFragment.Listener?
) {

    companion object

    /**
     * Starts empty. collectRenderInfo replaces it wholesale, and the listener below updates it one
     * entry at a time.
     */
    val renderInfos = MutableStateFlow<List<WatchRenderInfo>>(listOf())

    /**
     * One instance serves all containers. Each callback finds its entry by comparing the entry id
     * with the view's id.
     */
    private val mediaViewListener = object : DyMediaRenderListener {
        override fun onLayoutChanged(
            renderView: DyBaseView, changed: Boolean, left: Int, top: Int, right: Int, bottom: Int
        ) {
            var needRefresh = false
            var oldRect = Rect()
            val newRect = Rect(
                left, top, right, bottom
            )
            // The callback bounds only seed newRect: offsetRectToRoot overwrites it with the
            // render view's drawing rect whenever that view exists.
            offsetRectToRoot(newRect, renderView)
            renderInfos.update { list ->
                list.map {
                    if (it.id == renderView.id) {
                        needRefresh = true
                        oldRect = it.rect
                        it.copy(rect = newRect)
                    } else it
                }
            }
            // A layout callback for a view with no entry throws. This is why collectRenderInfo
            // publishes the list before attaching listeners.
            if (!needRefresh) throw RuntimeException("renderView not found")
        }

        override fun onStreamBound(
            renderView: DyBaseView,
            sn: String?,
            usign: String?,
            pullUrlStr: String?,
            encodeStr: String?,
            muteAudio: Boolean
        ) {
            // Replaces the stream data of the matching entry. Null sn and usign become empty
            // strings, while a null pull url or encode stays null. Unknown ids are ignored here,
            // unlike in onLayoutChanged.
            renderInfos.update { list ->
                list.map {
                    if (it.id == renderView.id) {
                        it.copy(
                            dyMediaInfo = DyMediaInfo(
                                sn.orEmpty(),
                                pullUrl = pullUrlStr,
                                encode = encodeStr,
                                relay = DyMediaRelay(usign.orEmpty())
                            ), muteAudio = muteAudio
                        )
                    } else it
                }
            }
        }

        override fun onSeatUpdate(
            seat: String,
            video: Int,
            zoomable: Boolean,
            bigger: Boolean,
            cloudGame: String,
            disableClickOnMic: Boolean
        ) {
            // Seat changes leave renderInfos untouched and only reach the optional fragment
            // listener.
            listener?.onSeatUpdated(
                seat, video, zoomable, bigger, cloudGame, disableClickOnMic
            )
        }
    }

    fun collectRenderInfo() {
        val mediaViewList = ArrayList<DyMediaContainer>()
        dyRootView.collectMediaContainers(mediaViewList)
        // Detaching listeners first means no callback fires against the old list while the new one
        // is being built.
        mediaViewList.forEach {
            it.setListener(null)
        }
        hasDuplicateContainers(mediaViewList)
        //采集RenderInfo的信息，并一次性刷到State,而不是每次修改一个RenderInfo就刷一次
        val newRenderInfoList = ArrayList<WatchRenderInfo>(mediaViewList.size)
        // index is the container's position in pre-order tree order, with each parent before its
        // children.
        mediaViewList.forEachIndexed { index, mediaView ->
            newRenderInfoList.add(WatchRenderInfo(
                id = mediaView.getViewName(),
                uid = mediaView.getUid().orEmpty(),
                dyMediaInfo = DyMediaInfo(
                    mediaView.getMediaSn().orEmpty(),
                    pullUrl = mediaView.getMediaPullUrl(),
                    encode = mediaView.getMediaEncode(),
                    relay = DyMediaRelay(
                        mediaView.getMediaUsign()
                    )
                ),
                index = index,
                rect = mediaView.getBounds().apply {
                    // Bounds from getBounds are replaced by the media view's drawing rect mapped
                    // into rootView coordinates, if that view exists.
                    offsetRectToRoot(this, mediaView.getMediaView())
                },
                full = mediaView.isFull(),
                muteAudio = mediaView.isAudioMuted(),
                mode = "",
                isCloudGame = mediaView.cloudGame.isNotEmpty()
            ))
        }
        // A single emission, so observers see the complete new list and never a half-built one.
        renderInfos.update { newRenderInfoList }

        mediaViewList.forEach {
            it.setListener(mediaViewListener)
        }
        logMessage(
            "DyMediaManager", "collectRenderInfo,mediaViewList: \n${
                newRenderInfoList.joinToString(
                    "\n",
                )
            }"
        )
    }

    /**
     * Fills rect with the render view's drawing area and shifts it into rootView coordinates. If
     * the render view or its Android view is null, rect stays as it was.
     * offsetDescendantRectToMyCoords throws if the view is not a descendant of rootView.
     */
    fun offsetRectToRoot(rect: Rect, renderView: DyBaseView) {
        (renderView.renderView?.getView())?.apply {
            getDrawingRect(rect)
            this@DyMediaInfoManager.rootView.offsetDescendantRectToMyCoords(this@apply, rect)
        }
    }

}
