package com.bralefen.dynamicpublish.bean

import com.rallavel.lib.asocial.share.ShareManager

/** What the publish screen hands its publish task: the text and where and to whom it goes. */
open class TextPublishData {
    var content: String? = null
    var tags: ArrayList<String> = ArrayList()
    var users: ArrayList<String> = ArrayList()
    var shareChannel: ShareManager.ShareChannel? = null
    var location: String? = null
    var hasLocation: Boolean = false
    var notifyFans: Boolean = false
    /** Longitude and latitude, joined by a comma. */
    var coordinates: String? = null
    var city: String? = null
    var district: String? = null
    var province: String? = null
    var songUrl: String? = null
    var aiSwitch: String? = null
    var selfDeclaration: String? = null
    var repostUrl: String? = null
}
