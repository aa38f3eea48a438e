package com.bralefen.tagging.bean

/**
 * A user tag: its text and kind (0 impression, 1 voice, 2 skill), how many gave it, whether it is
 * marked and selected, and how a list shows it. Two tags are the same tag when text and kind are;
 * posted on the event bus, a tag carries a voice result ([isUpdateVoiceResult]) or tells that the
 * selection changed elsewhere.
 */
class Tag() {
    var text: String = ""
    var kind: Int = 0
    var type: Int = 0
    var count: Long = 0
    var marked: Int = 0
    var selected: Boolean = false
    var position: Int = 0
    var edit: Boolean = false
    var isMe: Boolean = false
    var isShowNumberText: Boolean = false
    var enableTagSuffixCount: Boolean = false
    var isSelectedListItem: Boolean = false
    var isUpdateVoiceResult: Boolean = false

    constructor(other: Tag) : this() {
        text = other.text
        kind = other.kind
        type = other.type
        count = other.count
        marked = other.marked
        selected = other.selected
        position = other.position
        edit = other.edit
        isMe = other.isMe
        isShowNumberText = other.isShowNumberText
        enableTagSuffixCount = other.enableTagSuffixCount
        isSelectedListItem = other.isSelectedListItem
        isUpdateVoiceResult = other.isUpdateVoiceResult
    }

    /** What makes the tag this tag, for comparing selections. */
    data class SimpleTag(val text: String, val kind: Int)

    fun toSimpleTag() = SimpleTag(text, kind)

    override fun equals(other: Any?): Boolean = other is Tag && other.text == text && other.kind == kind

    override fun hashCode(): Int = text.hashCode() * 31 + kind
}
