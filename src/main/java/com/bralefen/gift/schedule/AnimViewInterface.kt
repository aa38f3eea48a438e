package com.bralefen.gift.schedule

import android.animation.Animator

/** A view that plays items of type T one at a time (world gift, world activity banners ...). */
interface AnimViewInterface<T> {
    val status: AnimViewStatus

    /** Whether this view can play [notice] now. */
    fun isBlocked(notice: T): Boolean

    /** Plays [notice]; [animatorListener] hears the end. */
    fun play(notice: T, animatorListener: Animator.AnimatorListener?)

    fun clear()
}
