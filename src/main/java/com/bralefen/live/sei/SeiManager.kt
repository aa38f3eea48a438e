package com.bralefen.live.sei

/**
 * The SEI reader of one room's stream, kept by the room's watch wrapper (written for the build:
 * the wrapper only keeps it; the room's KTV SEI goes through SeiManagerNew).
 */
class SeiManager
