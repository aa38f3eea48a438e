/*
 * Groups the playing AI assistant settings with a seeding icon string.
 */
package com.prinono.zego.bean

data class PlayingAIControlBean(
    val Playing_AI_Assistant: PlayingAIAssistant?,
    val Seeding_AI_Assistant_Icon: String?
)
