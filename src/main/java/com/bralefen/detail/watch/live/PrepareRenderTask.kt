/*
 * Attaches the prepared texture view and widget to the fragment's layout. The position comes from
 * the nearest enclosing LiveWatchContainer. run walks up the parent fragments first and falls back
 * to the hosting activity.
 */
package com.bralefen.detail.watch.live

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.video_render.widget.LiveWidget

class PrepareRenderTask(
    private val fragment: LiveVideoFragment,
    private val layout: FrameLayout,
    private val view: RenderTextureView,
    private val widget: LiveWidget
) {

    suspend fun run() {
        // Nearest ancestor fragment that is a LiveWatchContainer, else the activity
        var container: LiveWatchContainer? = null
        var parent: Fragment? = fragment.parentFragment
        while (parent != null) {
            if (parent is LiveWatchContainer) {
                container = parent
                break
            }
            parent = parent.parentFragment
        }
        // The activity is checked only after no ancestor fragment matched, so a matching fragment
        // takes precedence.
        if (container == null) {
            container = fragment.activity as? LiveWatchContainer
        }
        // If no container is found, the position defaults to 0.
        val position = container?.position ?: 0
        fragment.addMainWidgetWithExtra(position, layout, view, widget)
    }
}
