package com.bralefen.tagging.bean

/**
 * The tag editor's state while it is open: the size of the selection and whether it holds a voice
 * tag, how many impressions may be given, the impressions picked for another user and those
 * still to be sent, and whether the tags are the user's own.
 */
object TagManager {
    var selectedCount = 0
    var hasVoiceTag = false
    var impressionLimit = 0
    var isSelf = false
    val selectedTags = ArrayList<Tag>()
    val pendingImpressionTags = ArrayList<Tag>()

    /** Forgets everything, as when the editor closes. */
    fun clear() {
        selectedCount = 0
        hasVoiceTag = false
        impressionLimit = 0
        isSelf = false
        selectedTags.clear()
        pendingImpressionTags.clear()
    }
}
