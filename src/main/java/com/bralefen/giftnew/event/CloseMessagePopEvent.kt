package com.bralefen.giftnew.event

/** Posted when a page opens over the gift panel: the private-message pop-up closes. */
class CloseMessagePopEvent
