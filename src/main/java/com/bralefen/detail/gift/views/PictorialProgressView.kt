/*
 * Shows one progress value across three clip images, filling them one after another. The
 * constructor inflates the layout and keeps each image's ClipDrawable, and setProgress maps a
 * fraction onto each segment's 0 to 10000 level.
 */
package com.bralefen.detail.gift.views

import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bralefen.R

/**
 * 三段式进度条
 */
class PictorialProgressView : RelativeLayout {
    private var firstProgressImage: ImageView? = null
    private var firstProgressDrawable: ClipDrawable? = null
    private var secondProgressImage: ImageView? = null
    private var secondProgressDrawable: ClipDrawable? = null
    private var thirdProgressImage: ImageView? = null
    private var thirdProgressDrawable: ClipDrawable? = null

    /**
     * Each image in the layout must hold a ClipDrawable, or the cast throws ClassCastException.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.pictorial_progress_view, this)
        firstProgressImage = findViewById(R.id.first_progress_image)
        firstProgressImage?.let { firstProgressDrawable = it.drawable as ClipDrawable }
        secondProgressImage = findViewById(R.id.second_progress_image)
        secondProgressImage?.let { secondProgressDrawable = it.drawable as ClipDrawable }
        thirdProgressImage = findViewById(R.id.third_progress_image)
        thirdProgressImage?.let { thirdProgressDrawable = it.drawable as ClipDrawable }
    }

    /**
     * @param progress (0,1)
     * 控制进度条
     */
    fun setProgress(progress: Float) {
        // All three levels are cleared first because the lower branches leave the later segments
        // untouched, so fill from a larger earlier value would otherwise remain.
        firstProgressDrawable?.level = 0
        secondProgressDrawable?.level = 0
        thirdProgressDrawable?.level = 0
        // Example: progress 0.5 gives i = 15000, so the first segment is full at 10000 and the
        // second gets 5000, half filled.
        val i = (progress * 30000).toInt() // 只处理三段，如需做多段，需改变此处的30000以及后面的计算
        if (i <= 10000) {
            firstProgressDrawable?.level = i
        } else if (i <= 20000) {
            firstProgressDrawable?.level = 10000
            secondProgressDrawable?.level = i - 10000
        } else {
            firstProgressDrawable?.level = 10000
            secondProgressDrawable?.level = 10000
            thirdProgressDrawable?.level = i - 20000
        }
    }
}
