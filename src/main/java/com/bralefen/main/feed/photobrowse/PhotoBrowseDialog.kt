package com.bralefen.main.feed.photobrowse

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bralefen.feeds.image.photobrowse.model.PhotoBrowseInfo
import com.engine.glide.GlideImageLoader

/**
 * A full-screen photo browser: it shows the picture at the info's index over black, starting
 * from the bitmap the caller already has for it (if any) while the address loads; a tap shows
 * the next picture, and a tap on the last one closes the browser.
 */
class PhotoBrowseDialog private constructor(
    activity: Activity,
    private val info: PhotoBrowseInfo,
    private val cachedBitmap: (Int) -> Bitmap?
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    private val imageView = ImageView(activity).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setBackgroundColor(Color.BLACK)
    }

    /** The picture shown now. */
    var currentIndex = info.currentPhotoIndex
        private set

    init {
        setContentView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        imageView.setOnClickListener { showNextOrClose() }
        showPhoto(currentIndex)
    }

    private fun showPhoto(index: Int) {
        currentIndex = index
        cachedBitmap(index)?.let { imageView.setImageBitmap(it) }
        GlideImageLoader.getInstance().loadImage(info.photoUrls.getOrNull(index), imageView)
    }

    private fun showNextOrClose() {
        if (currentIndex + 1 < info.photoUrls.size) showPhoto(currentIndex + 1) else dismiss()
    }

    companion object {
        /**
         * [fromView] is the view the browser opens from; this plain browser opens in place and
         * offers no save or delete, so [showSave] and [showDelete] change nothing.
         */
        @JvmStatic
        fun create(
            activity: Activity,
            fromView: View?,
            info: PhotoBrowseInfo,
            showSave: Boolean,
            showDelete: Boolean,
            cachedBitmap: (Int) -> Bitmap?
        ): PhotoBrowseDialog = PhotoBrowseDialog(activity, info, cachedBitmap)
    }
}
