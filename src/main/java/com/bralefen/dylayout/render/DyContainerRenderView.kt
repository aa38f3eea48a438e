/*
 * Renders a DyContainerView as a game container view, and exposes that view as a FrameLayout only
 * while the virtual view's isAgoraGame flag is set. onCreateNativeView builds the container, gives
 * it a render listener that reports the same flag, and registers this render view with the
 * DyContext. Layout sync goes to the base class, and no extra layout adjustment is made.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.engine.logfile.LogManager
import com.bralefen.agoragame.view.AgoraGameContainerView
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyContainerView
import com.bralefen.dylayout.virtual.views.DyView

class DyContainerRenderView(dyContext: DyContext, dyView: DyContainerView, parentView: DyView?) : DyBaseRenderView<DyContainerView>(dyContext, dyView, parentView) {

    companion object {
        /**
         * The listener reads isAgoraGame on every call rather than capturing it once, so the
         * container sees later changes to the flag.
         */
        private fun createContainerRenderListener(view: DyContainerView): OnContainerRenderListener {
            return object : OnContainerRenderListener {
                override fun isContainerShown(): Boolean {
                    return view.isAgoraGame
                }
            }
        }
    }

    private var gameView: AgoraGameContainerView? = null
    /**
     * Built on first use in onCreateNativeView, and the same instance is handed to any later game
     * view.
     */
    private val renderListener: Lazy<OnContainerRenderListener> = lazy { createContainerRenderListener(dyView) }
    private val containerRenderListener: OnContainerRenderListener
        get() = renderListener.value

    override fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        super.dySyncLayout(context, layoutChanged)
    }

    override fun adjustLayout(context: Context) {
    }

    override fun onCreateNativeView(context: Context): View? {
        gameView = AgoraGameContainerView(context)
        LogManager.getInstance().log("AgoraGameManager", "DyContainerRenderView----onCreateNativeView:$gameView")
        gameView?.setOnContainerRenderListener(containerRenderListener)
        // Registered after gameView is assigned, so anyone reading container through the DyContext
        // gets the new view.
        dyContext.setContainerRenderView(this)
        return gameView
    }

    /**
     * Null before onCreateNativeView has run, and null whenever isAgoraGame is false, even if a
     * game view exists.
     */
    val container: FrameLayout?
        get() {
            return if (dyView.isAgoraGame) gameView else null
        }
}
