/*
 * Bundles optional hooks that run when a request starts and when it ends with a success flag and
 * an optional message.
 */
package com.bralefen.guard.model

class RequestUICallback(val start: (() -> Unit)?, val end: ((Boolean, String?) -> Unit)?)
