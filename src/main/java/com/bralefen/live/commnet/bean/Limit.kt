package com.bralefen.live.commnet.bean

/**
 * The order rule of a room's chat limits: [limit_order] 0 for none or one of the three options
 * (option 2 lets users of [limit_level] and above speak).
 */
class Limit {
    var limit_order: Int = 0
    var limit_level: Int = 0
}
