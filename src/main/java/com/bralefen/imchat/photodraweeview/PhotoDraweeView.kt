package com.bralefen.imchat.photodraweeview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A picture of a full-screen preview. It does not zoom: the zoom library's attacher is a stand-in
 * here (its photo-tap listener only, see stubs/java/uk/co/senab/photoview).
 */
class PhotoDraweeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle)
