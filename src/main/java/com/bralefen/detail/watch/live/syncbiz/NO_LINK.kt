/*
 * Data-free singleton case of SealedLink, shared as one instance.
 */
package com.bralefen.detail.watch.live.syncbiz

object NO_LINK : SealedLink()
