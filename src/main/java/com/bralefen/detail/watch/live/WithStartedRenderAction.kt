/*
 * Works as a callback that reuses or creates a RenderTextureView, gives it a new view id and
 * enables rendering. It then passes the view's target surface to the fragment and its listener.
 * After that it launches PrepareRenderTask on the view lifecycle scope, so the surface is
 * published before the view is attached.
 */
package com.bralefen.detail.watch.live

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.video_render.widget.LiveWidget
import kotlinx.coroutines.launch

class WithStartedRenderAction(
    private val fragment: LiveVideoFragment,
    private val layout: FrameLayout,
    private val widget: LiveWidget
) : () -> Unit {

    override fun invoke() {
        val cache = fragment.viewCache
        // A new view is created when there is no cache or the cache returns null.
        val textureView = cache?.obtainRenderTextureView() ?: RenderTextureView(fragment.requireContext())
        fragment.viewId = View.generateViewId()
        textureView.id = fragment.viewId
        textureView.setRenderEnabled(true)
        val surface = textureView.getTargetSurface()
        VideoRenderEngine.setFrameRate(surface, 60)
        fragment.renderSurface = surface
        fragment.listener?.onRenderSurfaceChanged(surface)
        // The job is cancelled with the view lifecycle, so the view is not attached if the
        // fragment's view is destroyed first.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            PrepareRenderTask(fragment, layout, textureView, widget).run()
        }
    }
}
