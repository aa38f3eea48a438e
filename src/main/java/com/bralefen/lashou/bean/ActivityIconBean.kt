package com.bralefen.lashou.bean

/**
 * Value of the "activity_icon_new" sync key: the room's activity icon. isNew marks an icon that
 * came with that key.
 */
class ActivityIconBean {
    var isNew: Boolean = false
}
