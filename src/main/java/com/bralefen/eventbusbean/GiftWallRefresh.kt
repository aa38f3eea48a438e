/*
 * Event object holding a single mutable Int type for its receivers.
 */
package com.bralefen.eventbusbean

class GiftWallRefresh(var type: Int)
