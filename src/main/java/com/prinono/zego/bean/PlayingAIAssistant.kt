/*
 * Holds the playing AI assistant switches, button image and action target.
 */
package com.prinono.zego.bean

data class PlayingAIAssistant(
    val enable: Boolean,
    val touristVisible: Boolean,
    val btnImageUrl: String?,
    val actionUrl: String?
)
