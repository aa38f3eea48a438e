/*
 * A frame layout that inflates a background view and a text view, and shifts the background left
 * on each layout pass. Both constructors repeat the same inflation so the two non-null fields are
 * set either way. The offset is computed from the width before the children are laid out. A fixed
 * fraction of 1 moves the background by the full width: for example, 300px gives a translation of
 * -300.
 */
package com.bralefen.bossclub.title

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.bossclub.R

class BossClubTitleProgress : FrameLayout {

    private val progressBgView: View
    private val progressTextView: TextView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.boss_club_title_progress, this)
        progressBgView = findViewById(R.id.progress_bg)
        progressTextView = findViewById(R.id.progress_text)
    }

    constructor(context: Context, attrs: AttributeSet, defAttr: Int) : super(
        context,
        attrs,
        defAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.boss_club_title_progress, this)
        progressBgView = findViewById(R.id.progress_bg)
        progressTextView = findViewById(R.id.progress_text)
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Runs before super.onLayout, so the translation is already set when the children are
        // placed.
        updateProgressOffset(right - left)
        super.onLayout(changed, left, top, right, bottom)
    }

    private fun calcTranslation(width: Int, percent: Float) =
        (-width) * percent.coerceIn(0f, 1f)

    private fun updateProgressOffset(width: Int) {
        // A zero width, as before the first measure, leaves the current translation unchanged.
        if (width == 0) return
        progressBgView.translationX = calcTranslation(width, 1f)
    }
}
