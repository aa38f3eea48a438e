/*
 * Shows a full-screen blurred background while a live stream is loading. The image URL comes from
 * the arguments that newInstance sets and is read lazily when the view is created. An empty URL
 * shows a fixed drawable instead of loading anything. fadeOut lets a coroutine hide the view with
 * a short alpha animation and suspend until it has finished.
 */
package com.bralefen.detail.watch.live.watchstate.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.MultiTransformation
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.delay

/**
 * 加载中的模糊背景
 */
class LiveLoadingFragment : Fragment() {

    companion object {

        /**
         * Stores the background URL under key_loading_bg, the same key that findLoadingBg reads
         * back.
         */
        fun newInstance(loadingBg: String) =
            LiveLoadingFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        "key_loading_bg",
                        loadingBg
                    )
                }
            }

        /**
         * requireArguments throws when there are no arguments, and !! throws when the key is
         * absent, so the fragment must be created through newInstance.
         */
        private fun findLoadingBg(fragment: LiveLoadingFragment): String =
            fragment.requireArguments().getString("key_loading_bg")!!
    }

    private val loadingBgLazy = lazy { findLoadingBg(this) }

    private val loadingBg by loadingBgLazy

    /**
     * Starts a 100 ms fade to transparent and suspends for the same time, so the caller resumes
     * about when the animation ends; with no view it only waits.
     */
    suspend fun fadeOut() {
        view?.animate()?.alpha(0f)?.setDuration(100)?.start()
        delay(100)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ImageView(requireContext()).apply {
        layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        scaleType = ImageView.ScaleType.CENTER_CROP
        // An empty URL skips loading. Otherwise Glide loads the URL with a radius-25 blur, and the
        // same drawable fills both fallback slots.
        if (loadingBg.isEmpty()) {
            setImageResource(R.drawable.a6)
        } else {
            GlideImageLoader.getInstance().loadWithTransformation(
                loadingBg,
                this,
                MultiTransformation(BlurTransformation(25)),
                R.drawable.a6,
                R.drawable.a6,
                320,
                320
            )
        }
    }
}
