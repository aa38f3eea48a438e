package com.bralefen.video.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** A comment row of the feed detail; DetailItemDecoration draws a divider under each. */
class FeedCommentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr)
