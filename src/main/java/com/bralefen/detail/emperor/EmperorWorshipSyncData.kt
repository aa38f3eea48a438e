package com.bralefen.detail.emperor

/**
 * The "emperor_worship" sync value of a room: the worship text to show, keyed by the uid of the
 * user it is meant for.
 */
class EmperorWorshipSyncData : HashMap<String, String>()
