package com.bralefen.share.bean

import com.bralefen.R

/**
 * One button of the share sheet (NewShareView): its label, its type (which ShareViewListener
 * callback a click reaches: 0 WeChat, 1 Moments, 2 Weibo, 3 QQ, 4 QZone, ...) and its icon
 * drawable. A disabled button keeps its click but shows its icon disabled.
 */
class ShareViewType(val title: String, val type: Int, val icon: Int) {
    var enabled: Boolean = true

    /** The icons of the share targets. */
    companion object {
        @JvmField val WEIXIN = R.drawable.share_weixin_normal
        @JvmField val WEIXIN_CIRCLE = R.drawable.share_circle_normal
        @JvmField val QQ = R.drawable.share_qq_normal
        @JvmField val QZONE = R.drawable.share_qzone_normal
        @JvmField val WEIBO = R.drawable.share_weibo_normal
        @JvmField val CONTACTS = R.drawable.share_contacts
        @JvmField val COPY_LINK = R.drawable.share_copy_link
        @JvmField val MY_FEED = R.drawable.share_my_feed
        @JvmField val DOWNLOAD_VIDEO = R.drawable.share_download_video
    }
}
