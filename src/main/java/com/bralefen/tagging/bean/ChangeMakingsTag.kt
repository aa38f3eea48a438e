package com.bralefen.tagging.bean

/**
 * The event that a user's shown tags changed: whose ([uid]), whether they are the user's own
 * ([TYPE_ME]) or given to another ([TYPE_OTHER]), and up to three tag texts.
 */
class ChangeMakingsTag(val type: Int) {
    var uid: String? = null
    var makingsTagList: MutableList<String> = ArrayList()

    companion object {
        const val TYPE_ME = 0
        const val TYPE_OTHER = 1
    }
}
