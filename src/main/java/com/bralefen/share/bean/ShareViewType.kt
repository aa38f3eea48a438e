package com.bralefen.share.bean

/**
 * One button of the share sheet (NewShareView): its label, its type (which ShareViewListener
 * callback a click reaches: 0 WeChat, 1 Moments, 2 Weibo, 3 QQ, 4 QZone, ...) and its icon
 * drawable. A disabled button keeps its click but shows its icon disabled.
 */
class ShareViewType(val title: String, val type: Int, val icon: Int) {
    var enabled: Boolean = true
}
