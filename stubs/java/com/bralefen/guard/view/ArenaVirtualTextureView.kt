package com.bralefen.guard.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.TextureView
import com.welsatix.ogre.base.MTOgreBaseListener

/**
 * Stand-in for the arena's render view: a texture view on which the Ogre engine draws the fight
 * scene, its bars and effects. The engine is not in the build, so nothing is drawn: a scene handed
 * to it (startPk, startPrepare) fails at once (its listener hears error 4096), and a snapshot is
 * never taken.
 */
class ArenaVirtualTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs) {

    var isPlaying = false
        private set

    fun startPk(
        sceneConfig: String?, bg: Bitmap?, names: Bitmap?, haemalBg: Bitmap?,
        beidaBlood: FloatArray, daBlood: FloatArray, beidaBloodPercent: Float, daBloodPercent: Float,
        beidaAnger: FloatArray, daAnger: FloatArray, beidaAngerPercent: Float, daAngerPercent: Float,
        x: Float, y: Float, width: Float, height: Float, listener: MTOgreBaseListener?
    ) {
        listener?.onNotify(ERROR, -1, "renderer unavailable")
    }

    fun startPrepare(sceneConfig: String?, bg: Bitmap?, x: Float, y: Float, width: Float, height: Float,
                     listener: MTOgreBaseListener?) {
        listener?.onNotify(ERROR, -1, "renderer unavailable")
    }

    fun setPlaying(playing: Boolean) {
        isPlaying = playing
    }

    fun clearPrepare() {
    }

    fun updateProgress(
        beidaBlood: FloatArray, daBlood: FloatArray, beidaBloodPercent: Float, daBloodPercent: Float,
        beidaAnger: FloatArray, daAnger: FloatArray, beidaAngerPercent: Float, daAngerPercent: Float
    ) {
    }

    fun showDropBlood(first: Bitmap?, second: Bitmap?) {
    }

    fun setDropBloodProgress(first: Float, second: Float) {
    }

    fun playActionEffect(side: Int, x: Int, y: Int, path: String) {
    }

    fun showAction(index: Int) {
    }

    fun snapshot(listener: (Bitmap) -> Unit) {
    }

    fun release() {
        isPlaying = false
    }

    private companion object {
        const val ERROR = 4096
    }
}
