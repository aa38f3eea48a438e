package com.bralefen.push

/**
 * Push message types (written for the build from the watch page's H5 filter): the ones the room's
 * H5 plugin takes, as H5WatchGroup.onPushMessage handles them (104 a web-app message, 380 a
 * request to read the extra info again).
 */
object PushState {
    @JvmField
    val WEB_MESSAGE_TYPES: Set<Int> = setOf(104, 380)
}
