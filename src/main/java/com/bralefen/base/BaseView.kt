package com.bralefen.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * A view built from a layout: once inflated from XML it calls [initView], where a subclass
 * inflates its content ([inflateLayout]) and sets up the loading and error states over a container
 * ([initLoadingView]); a tap on the error state calls [retryLoading]. [init] is the same step under
 * its other name; [onShow] is called by the page's
 * host when the page comes into view.
 */
open class BaseView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet),
    LoadingManager.LoadingRetryCallback {

    lateinit var loadingView: LoadingManager

    val loadingManager: LoadingManager
        get() = loadingView

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    open fun initView() {
        init()
    }

    open fun init() {
    }

    open fun onShow() {
    }

    fun inflateLayout(layoutId: Int) {
        LayoutInflater.from(context).inflate(layoutId, this, true)
    }

    fun initLoadingView(container: ViewGroup) {
        loadingView = LoadingManager(container, this)
    }

    override fun retryLoading() {
    }
}
