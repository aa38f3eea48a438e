/*
 * Full-height camera preview dialog whose toggle switches between a plain preview and an audio
 * mode that shows the beauty panel and a hint view. Switching rewires the preview view's
 * constraints so that in audio mode its bottom sits on the beauty panel. Click handling extends
 * the base dialog's, and onCreate caches the views before applying the initial non-audio mode.
 */
package com.bralefen.main

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.R

class AudioModeChangePreviewDialog(context: Activity) :
    CameraPreviewForAudioLivingDialog(context, R.style.y9) {
    private var audioMode = false
    private var cameraView: View? = null
    private var hintView: View? = null
    private fun setAudioMode(audioMode: Boolean) {
        this.audioMode = audioMode
        beautyView?.visibility = if (this.audioMode) View.VISIBLE else View.GONE
        hintView?.visibility = if (this.audioMode) View.VISIBLE else View.GONE
        // The preview view's existing LayoutParams object is edited in place.
        val params = cameraView?.layoutParams as ConstraintLayout.LayoutParams?
        if (audioMode) {
            // MATCH_PARENT is -1, the same value as UNSET, so this clears the parent top and
            // bottom constraints and leaves the bottom anchored to the beauty panel's top.
            params?.topToTop = ConstraintLayout.LayoutParams.MATCH_PARENT
            params?.bottomToTop = R.id.id
            params?.bottomToBottom = ConstraintLayout.LayoutParams.MATCH_PARENT
            beautyView?.refresh()
        } else {
            // 0 is the parent id, so the preview is pinned to the parent's top and bottom again.
            params?.topToTop = 0
            params?.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            params?.bottomToBottom = 0
        }
    }

    override fun dismiss() {
        super.dismiss()
        // After the base dismiss, the bts view is hidden.
        val bts = findViewById<View>(R.id.bts)
        bts.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // au7 toggles the mode, avu closes the dialog, and avt forwards to the callback.
            R.id.au7 -> setAudioMode(!audioMode)
            R.id.avu -> dismiss()
            R.id.avt -> previewCallback?.onAction()
            else -> {
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.iz
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.au7).setOnClickListener(this)
        findViewById<View>(R.id.avu).setOnClickListener(this)
        // avv has no branch in this onClick, so only the base onClick handles it.
        findViewById<View>(R.id.avv).setOnClickListener(this)
        findViewById<View>(R.id.avt).setOnClickListener(this)
        cameraView = findViewById(R.id.po)
        hintView = findViewById(R.id.`is`)
        // Applies the initial false mode now that the views are cached.
        setAudioMode(audioMode)
    }

    override fun getHeight(): Int {
        // Makes the dialog take the full height.
        return ViewGroup.LayoutParams.MATCH_PARENT
    }
}
