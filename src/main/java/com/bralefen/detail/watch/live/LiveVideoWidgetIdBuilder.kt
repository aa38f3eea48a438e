package com.bralefen.detail.watch.live

@Suppress("FunctionName")
fun channelWidgetIdBuilder(position: Int): (String) -> String = { uid -> buildWidgetId(uid, position, "channel") }

/** The main stream's widget id of the page at [position] (its channel widget); a missing uid counts as empty. */
fun widgetIdProvider(position: Int): (String?) -> String = { uid -> buildWidgetId(uid ?: "", position, "channel") }

@Suppress("FunctionName")
fun uidWidgetIdBuilder(position: Int): (String) -> String = { uid -> uid }

/**
 * Example: uid "abc", position 2, extra "channel" gives "abc-2-channel".
 */
fun buildWidgetId(uid: String, position: Int, extra: String) = "$uid-$position-$extra"
