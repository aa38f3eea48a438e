package com.bralefen.bean.event

/**
 * Posted when the emoji panel's pager moves onto the hot GIF package type (true) or off it
 * (false).
 */
class SwitchHotPackagePageBean(val onHotPage: Boolean)
