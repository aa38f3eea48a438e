/*
 * Where an inline chat image comes from: a drawable resource, a bitmap or a network URL.
 */
package com.bralefen.views.chat

sealed class ImageSource {
    data class DrawableRes(val resId: Int) : ImageSource()
    data class Bitmap(val bitmap: android.graphics.Bitmap) : ImageSource()
    data class NetworkUrl(val url: String) : ImageSource() // 支持网络图片
}
