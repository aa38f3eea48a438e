package com.bralefen.voice

/**
 * Posted on the event bus when a voice starts playing somewhere, so that other voice players close.
 */
class VoicePlayViewCloseEvent
