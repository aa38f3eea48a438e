/*
 * Runs a staged entrance animation for three views from a lifecycle-bound coroutine. It waits for
 * the fragment to resume and for the audience list's layout, then slides the list and the button
 * row in parallel. The button row's end callback starts the subscript's slide, so the subscript
 * stays hidden until the first two finish.
 */
package com.bralefen.detail.watch.live.biz

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.withResumed
import com.bralefen.gift.anim.SimpleAnimListener
import com.bralefen.utils.awaitLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Once the fragment is resumed, slides the audience list in from the top and the bottom button row
 * in from the bottom, then slides the subscript view in from the right.
 */
fun LifecycleCoroutineScope.animTopAndBottom(
        audienceList: View, bottomBtnRow: View, subscriptView: View, frag: LiveBizFragment
): Job = launch {
    frag.lifecycle.withResumed {
        // The withResumed block cannot suspend, so awaitLayout runs in a nested coroutine.
        launch {
            // Before layout, heights read as zero, so waiting here lets the offsets use measured
            // sizes: a 120 px tall list starts at translationY -120, fully above its place.
            audienceList.awaitLayout()
            audienceList.translationY = -audienceList.height.toFloat()
            bottomBtnRow.translationY = bottomBtnRow.height.toFloat()
            // INVISIBLE, unlike GONE, keeps the subscript laid out, so its left edge is still
            // valid when the end callback computes the offset.
            subscriptView.visibility = View.INVISIBLE
            val topAnim = audienceList.animate().translationY(0f)
            topAnim.duration = 300L
            topAnim.start()
            val botAnim = bottomBtnRow.animate().translationY(0f)
            botAnim.duration = 300L
            botAnim.start()
            botAnim.setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    val parent = subscriptView.parent as? ViewGroup
                    val totalWidth = parent?.width ?: 0
                    val rightMargin = (subscriptView.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd
                            ?: 0
                    // Moves the left edge to the parent's right edge: with a parent 1080 wide and
                    // left at 900, translationX is 180.
                    subscriptView.translationX = (totalWidth - subscriptView.left).toFloat()
                    val rightIn = subscriptView.animate().translationX(0f)
                    rightIn.duration = 300L
                    rightIn.setListener(object : SimpleAnimListener() {
                        override fun onAnimationStart(animation: Animator) {
                            super.onAnimationStart(animation)
                            // Visibility flips only when the slide begins, so the view never shows
                            // at its final spot first.
                            subscriptView.visibility = View.VISIBLE
                        }
                    })
                    rightIn.start()
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }
            })
        }
    }
}
