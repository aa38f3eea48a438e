/*
 * Hosts the game inside the native view that DyRenderView creates. On creation, if the context is
 * a LifecycleOwner and the view is a ViewGroup, GameManager is reset and attached to that view.
 * Detaching the view from its window calls onDestroy, which detaches GameManager, drops the
 * container reference and continues the base teardown.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.engine.logfile.fileLog
import com.bralefen.detail.manager.game.GameManager
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyGameView
import com.bralefen.dylayout.virtual.views.DyView

class DyGameRenderView(dyContext: DyContext, dyView: DyGameView, parentView: DyView?) : DyRenderView<DyGameView>(dyContext, dyView, parentView) {

    companion object;

    override fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        super.dySyncLayout(context, layoutChanged)
    }

    override fun adjustLayout(context: Context) {
    }

    override fun onCreateNativeView(context: Context): View? {
        // If the base returns null, no listener is added and nothing is attached.
        return super.onCreateNativeView(context)?.apply {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                // Left empty, so a view attached again after a detach is not re-attached to
                // GameManager.
                override fun onViewAttachedToWindow(v: View) {

                }

                override fun onViewDetachedFromWindow(v: View) {
                    onDestroy()
                }
            })

            val gameContainer = this
            // Otherwise gameContainer stays null, and onDestroy passes null to detach.
            if (context is LifecycleOwner && gameContainer is ViewGroup) {
                this@DyGameRenderView.gameContainer = gameContainer
                // reset runs before every attach, each time a container view is created.
                GameManager.instance.reset()
                GameManager.instance.attach(gameContainer,context)
            }
        }
    }

    override fun onDestroy() {
        fileLog("DyGameRenderView", "GameManager onDestroy")
        GameManager.instance.detach(gameContainer)
        gameContainer = null
        super.onDestroy()
    }

    private var gameContainer: ViewGroup? = null

}
