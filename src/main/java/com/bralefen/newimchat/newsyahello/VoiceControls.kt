/*
 * Holds whether voice is enabled and an optional accompanying message.
 */
package com.bralefen.newimchat.newsyahello

data class VoiceControls(val enableVoice: Boolean, val disableMsg: String?)
