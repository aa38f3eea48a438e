/*
 * A cover for a web dynamic feed: a banner image sized from the screen width plus a slogan line.
 * init inflates the layout, fixes the image size and installs one click handler on the whole
 * cover. bindFeed stores the feed and fills the views from its h5Info. The click handler reads
 * that stored feed, reports the click and opens the h5 page, so bindFeed must run before a click
 * can do anything.
 */
package com.bralefen.main.feed.linear.component.cover

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.WebDynamicFeed
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.video.utils.VideoUtil

class WebDynamicCoverView : RelativeLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private lateinit var image: SimpleDraweeView;
    private lateinit var sloganView: TextView
    private var title: String = ""
    private var feed: BaseFocusFeed? = null

    private fun init(context: Context) {
        var layout = LayoutInflater.from(context).inflate(R.layout.web_dynamic_cover_view, this)
        // Inflating with this as root returns this view, so a tap anywhere on the cover reaches
        // the handler.
        layout.setOnClickListener {
            if (feed?.realFeed != null) {
                // realFeed must be a WebDynamicFeed; the cast throws for any other type.
                var webDynamicFeed: WebDynamicFeed? = feed?.realFeed as WebDynamicFeed?
                VideoUtil.reportClick(webDynamicFeed?.relateid)
                // The click is reported before this check, so it counts even when there is no page
                // to open.
                if (webDynamicFeed?.h5Info != null) {
                    JumpUtils.WebDynamicH5Inner
                            .create(webDynamicFeed?.h5Info?.h5url)
                            .setData(webDynamicFeed!!)
                            .setOption(false)
                            .start()
                }
            }
        }
        image = findViewById(R.id.sdv_dynamic_cover)
        sloganView = findViewById(R.id.tv_dynamic_cover_tip)
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.getDefaultDisplay().getMetrics(dm)
        // cover spans the screen width minus 88dp, with a 75:29 aspect ratio
        var width = dm.widthPixels - DisplayUtils.dip2px(88f)
        // Example: if the screen is 1080 px wide and dip2px(88f) gives 264 px, width is 816 and
        // height is 816 / 75 × 29 = 315.52, truncated to 315.
        var height = width / 75f * 29
        val params = image.layoutParams
        params.width = width
        params.height = height.toInt()
        image.setLayoutParams(params)
    }

    fun bindFeed(baseFocusFeed: BaseFocusFeed?) {
        feed = baseFocusFeed
        // feed is updated even when returning early, so clicks use the new feed. Without a real
        // feed the image and slogan keep their old content; without h5Info they are cleared.
        if (baseFocusFeed?.realFeed == null) {
            return
        }
        // Same precondition as the click handler: a realFeed of another type throws here.
        var webDynamicFeed: WebDynamicFeed? = baseFocusFeed?.realFeed as WebDynamicFeed?
        if (webDynamicFeed!!.h5Info == null) {
            image.setImageURI(null as String?)
            sloganView.text = ""
            title = ""
            return
        }
        // With an empty image URL the previous image stays, while the slogan and title are still
        // replaced below.
        if (!TextUtils.isEmpty(webDynamicFeed?.h5Info?.image)) {
            // The same background drawable is passed for all three drawable arguments.
            FrescoImageLoader.getInstance().loadImage(image, webDynamicFeed?.h5Info?.image, R.drawable.web_dynamic_img_bg, R.drawable.web_dynamic_img_bg, R.drawable.web_dynamic_img_bg, false)
        }
        sloganView.text = webDynamicFeed?.h5Info?.slogan ?: ""
        title = webDynamicFeed?.title ?: ""
    }
}
