package com.bralefen.bean.event

/**
 * Posted when a cell of the emoji panel's hot GIF package page is tapped; title is the tapped
 * emoji's title.
 */
class ClickHotPackageBean(val title: String?)
