/*
 * Carries one parcelable rich-text fragment of a dynamic: an image index and URL, text with its
 * color, and a jump schema.
 */
package com.bralefen.detail.watch.dynamic.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 动态的rich_text内容
 */
@Parcelize
data class RichTextBean(
    /**
     * 图片index
     */
    val index: Int? = 0,
    /**
     * 图片URL
     */
    val img: String? = null,
    /**
     * 文字内容
     */
    val text: String? = null,
    /**
     * 文字色号
     */
    val color: String? = null,
    /**
     * 跳转链接
     */
    val schema: String? = null,
) : Parcelable {
    /**
     * Built from index, so index 3 gives "image_3" and a null index gives "image_null".
     */
    val imageTag = "image_${index}"
}
