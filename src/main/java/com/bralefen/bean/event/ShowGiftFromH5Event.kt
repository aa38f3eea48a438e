package com.bralefen.bean.event

/**
 * Carries no data; posting the type itself is the whole signal.
 */
class ShowGiftFromH5Event
