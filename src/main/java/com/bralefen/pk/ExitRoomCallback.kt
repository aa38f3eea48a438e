/*
 * Runs the manager's stored exitRoomAction each time it is called.
 */
package com.bralefen.pk

fun MultiLinkManager.exitRoomCallback() {
    exitRoomAction.invoke()
}
