package com.bralefen.video.callback

/** Hears a video page's player; a page without one hands back null from getVideoPlayCallback(). */
interface VideoPlayCallback
