/*
 * Sealed base for link states; subclasses must share this package and module.
 */
package com.bralefen.detail.watch.live.syncbiz

sealed class SealedLink
