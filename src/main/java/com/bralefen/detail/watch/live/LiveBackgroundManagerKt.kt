/*
 * Bitmap helpers that fit a loaded background image to a page rectangle; handleBgBmp chooses
 * between keeping the top, scaling to a fixed width, or copying, and the crop and scale helpers
 * return null instead of throwing.
 */
package com.bralefen.detail.watch.live

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.bralefen.utils.BitmapUtilsLite

fun cropTo916(originBmp: Bitmap?): Bitmap? {
    originBmp ?: return null
    val originBmpW = originBmp.width
    val originBmpH = originBmp.height

    // wLift is half the width trimmed to reach 9:16; e.g. 1920x1080 gives (1920-607.5)/2=656.25,
    // so a 656-pixel left offset and 607 width. Narrower images are returned unchanged.
    val wLift = (originBmpW - originBmpH * 9f / 16f) / 2
    if (wLift >= 0) {
        return Bitmap.createBitmap(originBmp, wLift.toInt(), 0, (originBmpH * 9f / 16f).toInt(), originBmpH)
    }
    return originBmp
}

fun handleBgBmp(loadedImage: Bitmap?, layout: Rect): Bitmap? {
    loadedImage ?: return null
    val w = loadedImage.width
    val h = loadedImage.height
    val pageWidth = layout.width()
    val pageHeight = layout.height()

    // 页面比图片更宽时，按页面宽高比保留图片顶部；页面比图片更窄时，缩放到 640 宽；比例相同时直接复制
    if (pageWidth.toFloat() / pageHeight.toFloat() > w.toFloat() / h.toFloat()) {
        // E.g. a 1920x1080 page on a 1000x1000 image gives height 1000*1080/1920=562.5, truncated
        // to 562, keeping the top 1000x562.
        return cropBitmap(loadedImage, w, (w.toFloat() * (pageHeight.toFloat() / pageWidth.toFloat())).toInt())
    } else if (pageWidth.toFloat() / pageHeight.toFloat() < w.toFloat() / h.toFloat()) {
        return scaleToWidth(loadedImage, 640)
    }
    return Bitmap.createBitmap(loadedImage)
}

fun cropBitmap(
    originBmp: Bitmap?,
    width: Int,
    height: Int
): Bitmap? {
    originBmp ?: return null
    return try {
        Bitmap.createBitmap(originBmp, 0, 0, width, height, null, false)
    } catch (tr: Throwable) {
        tr.printStackTrace()
        null
    }
}

fun scaleToWidth(originBmp: Bitmap?, targetWidth: Int): Bitmap? {
    originBmp ?: return null
    return BitmapUtilsLite.scaleBitmapToWidth(originBmp, targetWidth.toFloat())?.let { stretchBmp ->
        try {
            val cropBmp = Bitmap.createBitmap(targetWidth, stretchBmp.height, Bitmap.Config.ARGB_8888)
            Canvas(cropBmp).drawBitmap(stretchBmp, 0f, 0f, null)
            cropBmp
        } catch (tr: Throwable) {
            tr.printStackTrace()
            null
        }
    }
}
