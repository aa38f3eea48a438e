package com.bralefen.newimchat.newsyahello

/**
 * Where a SayHelloDialogManager takes its voice controls when its caller gives no enableVoice.
 * Null (the default) means voice on with no message. Each manager reads it once, when it is built.
 */
var voiceControlsFactory: (() -> VoiceControls)? = null
