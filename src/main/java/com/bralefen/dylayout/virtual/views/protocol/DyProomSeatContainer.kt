package com.bralefen.dylayout.virtual.views.protocol

/**
 * Adds no members of its own; the whole DyMediaContainer contract applies as is.
 */
interface DyProomSeatContainer : DyMediaContainer
