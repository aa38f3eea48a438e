/*
 * A PAGView subclass that passes every SurfaceTexture callback and visibility change straight to
 * the base view. The one difference is that onSurfaceTextureDestroyed always returns true,
 * whatever the superclass returns, which tells Android the texture may be released.
 */
package com.bralefen.pag

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import org.libpag.PAGView

class MyPAGView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : PAGView(context, attrs) {
    private val tag = "MyPAGView"

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        super.onSurfaceTextureAvailable(surface, width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        super.onSurfaceTextureDestroyed(surface)
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        super.onSurfaceTextureSizeChanged(surface, width, height)
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        super.onSurfaceTextureUpdated(surface)
    }

    @SuppressLint("MissingSuperCall")
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
    }
}
