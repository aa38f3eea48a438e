package com.bralefen.bean

/**
 * Intimacy of the signed-in user with other users, as the intimacy request answers it (read with
 * Gson from "data"): list maps a user id to its intimacy level, extend.level_enum maps each level
 * to its name.
 */
class UserIntimacy {
    var list: Map<String, String>? = null
    var extend: Extend? = null

    class Extend {
        var level_enum: Map<String, String>? = null
    }
}
