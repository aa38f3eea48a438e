package com.bralefen.cloudcontrol.info

/**
 * Posted on the event bus when the stored cloud control changes; [changed] asks the feed lists to
 * reload.
 */
class CloudControlState(@JvmField val changed: Boolean)
