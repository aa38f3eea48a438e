package com.bralefen.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.R
import com.engine.glide.GlideImageLoader

/**
 * A card of the exact search results: the subclass's layout ([getLayoutId]) with a cover
 * (search_exact_cover) and a video container (search_exact_video_container); a tap goes to
 * [onViewClick]. [bindCover] shows the cover and keeps the source that the result came from.
 */
abstract class SearchExactView : ConstraintLayout {
    private var coverView: ImageView? = null
    private var videoContainer: ViewGroup? = null
    private var firstSource: String? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        initViews()
        setOnClickListener { onViewClick() }
    }

    abstract fun getLayoutId(): Int

    abstract fun onViewClick()

    open fun initViews() {
        coverView = findViewById(R.id.search_exact_cover)
        videoContainer = findViewById(R.id.search_exact_video_container)
    }

    fun getCoverView(): ImageView = coverView!!

    fun getVideoContainer(): ViewGroup? = videoContainer

    fun getFirstSource(): String? = firstSource

    fun bindCover(cover: String?, source: String?) {
        firstSource = source
        GlideImageLoader.getInstance().loadImage(cover, getCoverView(), R.drawable.default_cover)
    }
}
