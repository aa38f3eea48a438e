/*
 * Renders a seat's video area as a constraint layout with a full-size loading overlay beneath the
 * rendered children. bindView creates and attaches the view, then runs setup, visibility refresh
 * and the bind-finished hook, and applies dyView.visibility last. updateSeatUser drives the
 * overlay from any thread by hopping onto the UI thread.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DySeatVideoView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.views.VisibleConstraintLayout
import com.bralefen.proom.virtualview.ProomSeatVideoLoadingView
import com.bralefen.thread.ThreadHelper

class DySeatVideoRenderView(dyContext: DyContext, dyView: DySeatVideoView, parentView: DyView?) :
    DyRenderView<DySeatVideoView>(dyContext, dyView, parentView) {
    private val rect: Rect = Rect()
    private val handler = Handler(Looper.getMainLooper())
    private var loadingView: ProomSeatVideoLoadingView? = null
    /**
     * The view is set up only when attachContentView leaves a non-null contentView;
     * dyView.visibility is applied after setupView, refreshVisibility and onBindFinished have run.
     */
    override fun  bindView(context: Context){
        val v=createView(context)
        attachContentView(v)
        contentView?.let {
            setupView(it)
            refreshVisibility(context)
            onBindFinished()
            it.visibility = dyView.visibility
        }
    }

    override fun createView(context: Context): View? {
        val layout = VisibleConstraintLayout(context)
        dyView.layoutBean?.let { bean ->
            val params: FrameLayout.LayoutParams = createLayoutParams(bean, parentView)
            if(dyContext.layoutState.isFullMode){
                // In full mode the height becomes -1, the platform's MATCH_PARENT value, whatever
                // height the layout bean gives.
                params.height=-1
            }
            layout.setLayoutParams(params)
        }
        // The overlay is added first and starts GONE, so children added afterwards draw above it.
        loadingView = ProomSeatVideoLoadingView(context).also {
            it.visibility = View.GONE
            layout.addView(it, FrameLayout.LayoutParams(-1, -1))
        }
        layout.setId(getViewId())
        dyView.children.toList().forEach { root ->
            root.initRenderView(context)?.let {
                layout.addView(
                    it.getView()
                )
                // A child whose render view is created here no longer counts as pending.
                if (dyView.pendingViews.contains(root)) {
                    dyView.pendingViews.remove(root)
                }
            }
        }
        updateRenderView(context, true)
        return layout
    }

    /**
     * The avatar changes only when both proomUser and its inner user are non-null, but visibility
     * follows show even for a null user.
     */
    fun updateSeatUser(proomUser: ProomUser?, show: Boolean) {
        ThreadHelper.runOnUiThread {
            proomUser?.user?.let {
                loadingView?.setAvatar(it.avatar)
            }
            loadingView?.visibility = if (show) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

    }

    companion object {
        const val DEFAULT_VISIBILITY = View.GONE
    }
}
