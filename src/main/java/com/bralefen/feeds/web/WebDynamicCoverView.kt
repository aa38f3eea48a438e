/*
 * Shows a web-dynamic feed as a clickable cover card with an image and a slogan, and sizes the
 * image from the screen width when built. bindFeed fills or clears the card from the focus feed's
 * real feed and remembers the focus feed. A click later reads that remembered feed, so a click
 * before any bind does nothing past the login check. When logged out, a click sends an Activity
 * context to login. When logged in, it fires an asynchronous relate-feed request and opens the
 * feed's h5 url.
 */
package com.bralefen.feeds.web

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.ForwardFeed
import com.bralefen.bean.feed.WebDynamicFeed
import com.bralefen.feeds.R
import com.bralefen.jump.JumpActivityUtils
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils

/**
 * Both constructors take an AttributeSet, so the view is built from layout XML, not from code with
 * a context alone.
 */
class WebDynamicCoverView : RelativeLayout {
    private var container: View? = null
    private var coverImage: ImageView? = null
    private var sloganView: TextView? = null

    /**
     * Set from the feed title by bindFeed and reset to empty when there is no h5 info.
     */
    private var title:String? = ""
    private var feed:BaseFocusFeed? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    private fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.g0, this)
        // Inflating with this view as root and attaching returns the root, so container is this
        // view itself and its click covers the whole card.
        container = view
        view?.setOnClickListener { onCoverClick(this, it) }
        coverImage = findViewById(R.id.q1)
        sloganView = findViewById<View>(R.id.W1) as TextView

        //根据封面图片比例设置控件大小
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val margin = DisplayUtils.dpToPx(88f)
        val width = (dm.widthPixels - margin).toFloat()
        val params = coverImage!!.layoutParams
        params.width = width.toInt()
        // Width is the screen width minus 88dp, and height keeps a 75:29 ratio. For example, a
        // 1080 px screen at density 3 gives 1080 - 264 = 816 px wide and 816 / 75 * 29 = 315.52,
        // so 315 px high.
        params.height = (width / 75 * 29).toInt()
        coverImage!!.layoutParams = params
    }

    /**
     * Sends a GET to the relate-feed endpoint with relateid as a query parameter and returns the
     * asynchronous task without waiting for a reply.
     */
    fun requestRelateFeed(relateid: String): HttpTask? {
        val request: HttpRequest<*> = ModelRequest<Any>(HttpConstant.FEED.RELATE_FEED, null)
        request.addGetParameter("relateid", relateid)
        return HttpClient.executeAsync(request)
    }

    fun bindFeed(focusFeed: BaseFocusFeed?) {
        feed = focusFeed
        // A null focus feed or a missing real feed returns without changing anything, so the card
        // keeps whatever it showed before.
        if (focusFeed?.getRealFeed() != null) {
            // The cast assumes the real feed is a WebDynamicFeed and throws ClassCastException
            // otherwise.
            val feed: WebDynamicFeed = focusFeed.realFeed as WebDynamicFeed
            // Without h5 info the background, image, slogan and title are all cleared, so a reused
            // view shows none of the previous feed's content.
            if (feed.h5Info == null) {
                container?.setBackground(null)
                coverImage?.setImageDrawable(null)
                sloganView?.setText("")
                title = ""
                return
            }
            // Forwarded feeds get their own background, and other feeds get the default card
            // background.
            if (focusFeed is ForwardFeed) {
                if (container != null) {
                    container?.setBackground(null)
                    container?.setBackgroundResource(R.drawable.web_dynamic_forward_bg)
                }
            } else {
                container?.setBackgroundResource(R.drawable.o)
            }
            // The image loads only when the h5 image URL is non-empty; otherwise the image view
            // keeps its current drawable.
            if (!TextUtils.isEmpty(feed.h5Info.image)) {
                val size = context.resources
                    .getDimensionPixelOffset(BaseUiR.dimen.i)
                GlideImageLoader.getInstance().displayImage(
                    feed.h5Info.image,
                    coverImage!!,
                    size,
                    R.drawable.p
                )
            }
            val slogan = feed.h5Info.slogan
            sloganView!!.setText(if (!slogan.isNullOrEmpty()) slogan else "")
            title = if (feed.title.isNullOrEmpty()) "" else feed.title
        }
    }

    /**
     * coverView is always this view, passed in by the click listener set in initView.
     */
    private fun onCoverClick(coverView: WebDynamicCoverView, view: View) {
        val isLogin = UserUtilsLite.isLogin()
        if(!isLogin){
            val context = coverView.context
            if(context is Activity){
                JumpActivityUtils.jumpToLogin(context)
            }
            return
        }
        // With no bound feed or no real feed, a logged-in click does nothing.
        if (coverView.feed != null && coverView.feed?.getRealFeed() != null) {

            val relateFeed = coverView.feed!!.getRealFeed() as WebDynamicFeed
            val relateid = relateFeed.relateid
            coverView.requestRelateFeed(relateid)

            // The relate request above is sent even when h5Info is null; only the page jump
            // depends on it.
            relateFeed.h5Info?.let {
                JumpUtils.WebDynamicH5Inner.from(it.h5url).setFeed(relateFeed).setFlag(false).start()
            }

        }
    }

}
