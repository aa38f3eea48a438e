/*
 * Shows up to three contributor avatars for the rank held by a DyContributorsView.
 * onCreateNativeView inflates the layout, sizes three CircleImageViews from the virtual view's
 * fans width and margin, and stores them in order in circleImageViews, which every other method
 * iterates. Each dySyncLayout reloads the rank images on the UI thread. adjustLayout forces a
 * wrap-content width and applies a white border. A click on the whole native view passes the rank
 * author to the DyContext.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyContributorsView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.live.layout.bean.PRoomUseRankBean
import com.bralefen.thread.ThreadHelper
import com.bralefen.thread.ThreadUtils
import com.bralefen.views.CircleImageView

class DyContributorsRenderView(dyContext: DyContext, dyView: DyContributorsView, parentView: DyView?) : DyBaseRenderView<DyContributorsView>(dyContext, dyView, parentView) {

    companion object {
        /**
         * Index 0 gets size only, indexes 1 and 2 also get the left margin, and any further index
         * is left untouched.
         */
        private fun applyItemMargins(contributorsView: DyContributorsRenderView) {
            contributorsView.circleImageViews.forEachIndexed { index, imageView ->
                when(index) {
                    0 -> contributorsView.applyAvatarLayout(imageView, false)
                    1, 2 -> contributorsView.applyAvatarLayout(imageView, true)
                }
            }
        }

        /**
         * The click is ignored when there is no rank or the rank has no author.
         */
        private fun onRankClick(renderView: DyContributorsRenderView, view: View) {
            val renderAuthor = renderView.dyView.rank?.author
            if(renderAuthor!=null){
                renderView.dyContext.onContributorClick(renderAuthor)
            }
        }

        /**
         * Example: with rankUserImages ["a", ""], slot 0 is shown loading "a", slot 1 is hidden
         * because its entry is empty, and slot 2 is hidden because it is out of range. If
         * rankUserImages itself is null, the slots keep their current state.
         */
        private fun loadRankImages(rankBean: PRoomUseRankBean?, containerView: DyContributorsRenderView) {
            if (rankBean != null) {
                rankBean.rankUserImages?.run {
                    val rankCount = this.size
                    containerView.circleImageViews.forEachIndexed { index, imageView ->
                        if (index in 0 until rankCount && !this[index].isNullOrEmpty()) {
                            imageView.visibility = View.VISIBLE
                            GlideImageLoader.getInstance().loadImage(this[index], imageView, GlideImageLoader.ImageFitType.CenterCrop, R.drawable.w2, R.drawable.w2)
                        } else {
                            imageView.visibility = View.GONE
                            // Resets the image so a hidden slot does not show a stale avatar when
                            // it is shown again.
                            imageView.setImageResource(R.drawable.w2)
                        }
                    }
                }
            } else {
                containerView.circleImageViews.forEach {
                    it.visibility = View.GONE
                }
            }
        }
    }

    override fun registerListeners() {
        nativeView?.setOnClickListener {
            onRankClick(this, it)
        }
    }

    fun loadRankBean(rankBean: PRoomUseRankBean?) {
        // Posted to the UI thread because it changes views, so this can be called from any thread.
        ThreadUtils.postOnUiThread {
            loadRankImages(rankBean, this)
        }
    }

    override fun onCreateNativeView(context: Context): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.sf, null, true)
        val iv1 = view.findViewById<CircleImageView>(R.id.So)!!.apply { applyAvatarLayout(this, false) }
        val iv2 = view.findViewById<CircleImageView>(R.id.To)!!.apply { applyAvatarLayout(this, true) }
        val iv3 = view.findViewById<CircleImageView>(R.id.Uo)!!.apply { applyAvatarLayout(this, true) }
        // The order of these adds sets the indexes that applyItemMargins uses to choose the
        // margin.
        circleImageViews.add(iv1)
        circleImageViews.add(iv2)
        circleImageViews.add(iv3)
        return view
    }

    override fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        super.dySyncLayout(context, layoutChanged)
        loadRankBean(dyView.rank)
    }

    /**
     * The cast assumes the avatar's parent is a LinearLayout and throws otherwise. When margin is
     * false, the existing leftMargin is kept. Reassigning layoutParams makes the view apply the
     * new size.
     */
    private fun applyAvatarLayout(imageView: ImageView, margin: Boolean) {
        (imageView.layoutParams as LinearLayout.LayoutParams).run {
            width = dyView.getFansWidth().toInt()
            height = dyView.getFansWidth().toInt()
            if (margin) leftMargin = dyView.fansMargin.toInt()
            imageView.layoutParams = this
        }
    }

    fun refreshMarginsAsync() {
        ThreadHelper.runOnMainThread {
            applyItemMargins(this)
        }
    }

    override fun adjustLayout(context: Context) {
        "nativeView: ${dyView.id} $nativeView"
        // Only the width changes, and nothing happens if the view has no layout params yet.
        nativeView?.layoutParams?.let {
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        applyBorder()
    }

    fun applyBorder() {
        // The border is applied only for a positive width. A width of zero or less leaves any
        // earlier border in place.
        dyView.getFansBorderWidth().let {
            if (it > 0) {
                circleImageViews.forEach {
                    it.setBorderColor(Color.WHITE)
                    it.setBorderWidth(this.dyView.getFansBorderWidth().toInt())
                }
            }
        }
    }

    /**
     * Empty until onCreateNativeView runs, so margin, image and border calls before then do
     * nothing.
     */
    private val circleImageViews = mutableListOf<CircleImageView>()
}
