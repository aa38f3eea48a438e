/*
 * Shows two side values with a shared text suffix and a progress bar between them, all inside a
 * layout inflated at construction. Each property setter stores its value and pushes it into the
 * matching child view at once; nothing reads the children back.
 */
package com.bralefen.main.exploretag.pk

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bralefen.R

class FeedPKProgressBar(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {
    private val progressBar: ProgressBar
    private val leftText: TextView
    private val rightText: TextView

    /**
     * Read only when leftProgress or rightProgress is set, so set it before them; changing it
     * later leaves the labels as they were.
     */
    var suffix: String? = null

    var leftProgress: Int = 0
        set(value) {
            field = value
            leftText.text = "$value$suffix"
        }

    var rightProgress: Int = 0
        set(value) {
            field = value
            rightText.text = "$value$suffix"
        }

    var progress: Int = 0
        set(value) {
            field = value
            progressBar.progress = value
        }

    var max: Int = 0
        set(value) {
            field = value
            progressBar.max = value
        }

    var progressDrawable: Drawable? = null
        set(value) {
            field = value
            progressBar.progressDrawable = value
        }

    /**
     * The "= 0" initializers do not call the custom setters, so no child view is touched before
     * these lookups assign them.
     */
    init {
        View.inflate(context, R.layout.feed_pk_progressbar, this)
        progressBar = findViewById<ProgressBar>(R.id.probar_pk)!!
        leftText = findViewById<TextView>(R.id.left_progress)!!
        rightText = findViewById<TextView>(R.id.right_progress)!!

    }


}
