/*
 * Shows a remote image in an ImageView, or hides the view for a null or empty URL; a null view
 * does nothing.
 */
@file:JvmName("AudienceUtilsKt")

package com.bralefen.live.audience.utils

import android.view.View
import android.widget.ImageView
import com.engine.glide.GlideImageLoader
import com.bralefen.utils.DisplayUtils

fun showImage(image: ImageView?, url: String?, topBorder: Boolean) {
    image ?: return
    if (url.isNullOrEmpty()) {
        image.visibility = View.GONE
    } else {
        image.visibility = View.VISIBLE
        // topBorder picks the rounded loader with two 15dp radii and two zero ones; otherwise it
        // does a plain load.
        if (topBorder) {
            GlideImageLoader.getInstance().loadRoundedImage(url, image, DisplayUtils.dpToPx(15f), DisplayUtils.dpToPx(15f), 0f, 0f, 0, 0)
        } else {
            GlideImageLoader.getInstance().loadImage(url, image)
        }
    }
}
