package com.rallavel.lib.tabindiactorlib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that can be switched off: while inactive it takes no touches, so the user can't
 * swipe between pages; setCurrentItem still moves it.
 */
open class ExtViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var active = true

    fun setActive(active: Boolean) {
        this.active = active
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return active && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return active && super.onTouchEvent(ev)
    }
}
