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
        val cache = fragment.getViewCache()
        // Reuses the cached texture view when present, otherwise builds one from the fragment
        // context.
        val textureView = cache?.getTextureView() ?: RenderTextureView(fragment.requireContext())
        // A fresh id is generated on every invoke, and the view takes the stored id.
        LiveVideoFragment.setViewIdOf(fragment, View.generateViewId())
        textureView.id = LiveVideoFragment.getViewIdOf(fragment)
        textureView.setRenderEnabled(true)
        val surface = textureView.getTargetSurface()
        VideoRenderEngine.setFrameRate(surface, 60)
        LiveVideoFragment.setRenderSurfaceOf(fragment, surface)
        LiveVideoFragment.getListenerOf(fragment)?.onRenderSurfaceChanged(surface)
        // Runs in the view lifecycle scope, so it is cancelled once the fragment's view is
        // destroyed.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            PrepareRenderTask(fragment, layout, textureView, widget).run()
        }
    }
}
