/*
 * Links legacy audio-wave JSON nodes to the animation views built for them, and tears those views
 * down once. The processor registers each root's legacy nodes, track records the views created for
 * them, and attachViews hands a seat the tracked views for its root, so calls must come in that
 * order. Every map compares JSONObject keys by reference, so the exact prepared objects must be
 * passed.
 */
package com.bralefen.dylayout

import com.bralefen.dylayout.virtual.views.DyAudioAnimView
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DySeatView
import com.bralefen.thread.ThreadUtils
import org.json.JSONObject
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class AudioWaveLayoutBindings {
    private val childrenByRoot = IdentityHashMap<JSONObject, List<JSONObject>>()
    private val legacyNodeSet = Collections.newSetFromMap(IdentityHashMap<JSONObject, Boolean>())
    private val viewsByNode = IdentityHashMap<JSONObject, DyAudioAnimView>()
    private val liveViews =
        Collections.newSetFromMap(IdentityHashMap<DyAudioAnimView, Boolean>())
    private val released = AtomicBoolean()

    fun bindLegacyNodes(root: JSONObject, legacyNodes: List<JSONObject>) {
        childrenByRoot[root] = legacyNodes
        legacyNodeSet.addAll(legacyNodes)
    }

    /**
     * Untracked nodes are skipped, and nothing happens for an unknown root or a null root view.
     */
    fun attachViews(json: JSONObject, seat: DySeatView, root: DyBaseView?) {
        val nodes = childrenByRoot[json] ?: return
        root?.let { baseView ->
            seat.setRootView(baseView, nodes.mapNotNull(viewsByNode::get))
        }
    }

    /**
     * The compare-and-set lets only the first call run; views are released at once and destroyed
     * later through ThreadUtils.post.
     */
    fun releaseAll() {
        if (!released.compareAndSet(false, true)) {
            return
        }
        val views = liveViews.toList()
        liveViews.clear()
        clear()
        views.forEach(DyAudioAnimView::release)
        ThreadUtils.post {
            views.forEach(DyAudioAnimView::destroy)
        }
    }

    /**
     * liveViews is left intact, so views tracked before clear are still released by releaseAll.
     */
    fun clear() {
        childrenByRoot.clear()
        legacyNodeSet.clear()
        viewsByNode.clear()
    }

    fun track(json: JSONObject, view: DyBaseView) {
        if (json in legacyNodeSet && view is DyAudioAnimView) {
            view.setTracked(true)
            viewsByNode[json] = view
            liveViews += view
        }
    }
}
