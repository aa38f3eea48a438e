/*
 * Runs block, then reloadSessions; if block throws, no reload happens.
 */
package com.bralefen.imchat.api2

suspend fun ImSessionManager.doAndReload(block: suspend () -> Unit) {
    block()
    reloadSessions()
}
