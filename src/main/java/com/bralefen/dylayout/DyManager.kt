package com.bralefen.dylayout

import android.content.Context
import android.view.ViewGroup
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.DyViewListener
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.utils.DisplayUtils
import org.json.JSONObject

/**
 * Runs the dynamic (server-described) layouts of a room. Its companion gives the top offsets
 * that a layout root is placed by: below the status bar, or at the top safe area for layouts whose
 * canvas keeps clear of a screen cutout.
 */
class DyManager {

    /** The layout context of this manager's layouts: their views, seats, listeners and data. */
    private val dyContext = DyContext()

    /**
     * The controller that callers reach a layout through (its views, seats, listeners, data);
     * one per manager, kept across layouts.
     */
    fun viewController(): DyContext = dyContext

    private var container: ViewGroup? = null
    private var mediaContainer: ViewGroup? = null
    private var context: Context? = null
    private var rootView: DyRootView? = null
    private val streams = StreamManager()

    /** The room the layouts are of: its anchor, live and (for a party room) party room id. */
    fun init(authorId: String, liveId: String, isProom: Boolean, proomId: String) {
        dyContext.setLiveInfo(liveId, if (isProom) proomId else null)
    }

    fun setViewListener(listener: DyViewListener?) {
        dyContext.viewListener = listener
    }

    /** Where media seats are placed goes to [listener] (camera seats also as camera rects). */
    fun setDataListener(listener: DyDataListener?) {
        dyContext.renderRectListener = listener?.let {
            DyContext.RenderRectListener { seat, rect, camera, uid, _, renderId, full ->
                val pos = dyContext.getDataCenter().positionOf(seat) ?: -1
                if (camera >= 0) it.onCameraRectChanged(uid, pos, camera, rect, renderId, full)
                it.onMediaRectChanged(uid, pos, rect, renderId, full)
            }
        }
    }

    /** The views the layouts are drawn into: the layout's own and the media (background) one. */
    fun bindContainer(container: ViewGroup?, mediaContainer: ViewGroup?, context: Context?) {
        this.container = container
        this.mediaContainer = mediaContainer
        this.context = context
    }

    /** A layout from its JSON: its view tree, or null when the JSON holds none. */
    fun parse(json: JSONObject?): DyRootView? {
        json ?: return null
        return try {
            DyRootView(dyContext, json).also {
                it.root = true
                it.parseView(json, null)
                rootView = it
            }
        } catch (e: Exception) {
            null
        }
    }

    /** A layout whose audio wave the room has prepared. */
    fun parsePrepared(prepared: PreparedAudioWaveLayout): DyRootView? {
        dyContext.audioWaveLayoutBindings = prepared.bindings
        return parse(prepared.layoutJson)
    }

    /** Draws [root] into the bound containers: its background into the media one, the rest above. */
    fun render(root: DyRootView) {
        val context = context ?: return
        rootView = root
        root.getBgRenderView(context)?.getView()?.let { bg ->
            (bg.parent as? ViewGroup)?.removeView(bg)
            mediaContainer?.removeAllViews()
            mediaContainer?.addView(bg)
        }
        root.initRenderView(context)?.getView()?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            container?.removeAllViews()
            container?.addView(view)
        }
    }

    /** Renders the shown layout again with its layout changed (the room's size changed). */
    fun invalidateSize() {
        val context = context ?: return
        rootView?.refreshRender(context, true)
    }

    /** A page's update of the shown layout: each named view takes its props. */
    fun applyH5Result(result: ParseH5Result) {
        val context = context
        for ((view, props) in result.updates) {
            view.updateProps(props)
            if (context != null) view.refreshRender(context, true)
        }
    }

    /** Builds and shows the layout of [json]; null (nothing shown) when it holds none. */
    fun createRootView(json: JSONObject?): DyRootView? = parse(json)?.also { render(it) }

    /** Takes the shown layout away: its views and seats are forgotten. */
    fun clear() {
        rootView = null
        dyContext.clear()
        container?.removeAllViews()
        mediaContainer?.removeAllViews()
    }

    fun streamManager(): StreamManager = streams

    /** The streams that the layout's media seats play. */
    inner class StreamManager {
        /** The seats report where they are again, so their streams are played anew. */
        fun refresh() {
            invalidateSize()
        }

        fun release() {
            dyContext.setStreamMembers(null)
        }
    }

    companion object {
        /** Where the root of a layout starts below the status bar (added to its own top). */
        @JvmStatic
        fun topOffset(): Int = DisplayUtils.getStatusBarHeight()

        /**
         * The top safe area that a "canvasMargin" layout starts at instead: the room's top inset
         * (set through DyUtils.setWindowInsets) when it is larger than the status bar.
         */
        @JvmStatic
        fun canvasMarginTop(): Int = maxOf(DyUtils.getOffsetY(), topOffset())
    }
}
