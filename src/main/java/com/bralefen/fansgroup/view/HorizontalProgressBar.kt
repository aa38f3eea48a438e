package com.bralefen.fansgroup.view

import android.content.Context
import android.util.AttributeSet

/**
 * The level bar of the fans group card (FansGroupInformationView): HorizontalProgressBarV2 under
 * the names the card calls.
 */
class HorizontalProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HorizontalProgressBarV2(context, attrs, defStyleAttr) {

    fun showProgress(target: Long, process: Long, anim: Boolean) = setProgress(target, process, anim)

    fun showFullProgress(process: Long, anim: Boolean) = setMaxLevelProgress(process, anim)
}
