/*
 * Event type carried by the shared eventFlow.
 */
package com.bralefen.detail.watch

class WatchList2Event(tag: String)
