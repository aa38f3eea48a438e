package com.bralefen.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal progress bar (the boss club title's score toward the next level).
 */
class RoundCornerBitmapProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal)
