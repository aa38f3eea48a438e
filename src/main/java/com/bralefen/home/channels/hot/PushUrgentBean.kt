package com.bralefen.home.channels.hot

/**
 * An urgent activity or chat notice pushed to the hot channel; the listeners hand it on as a whole.
 */
class PushUrgentBean
