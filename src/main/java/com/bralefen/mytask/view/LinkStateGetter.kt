package com.bralefen.mytask.view

/**
 * Whether this user is on a room's mic right now; the public room's link manager keeps it and task
 * views read it. (Written from another list with what the link manager needs.)
 */
class LinkStateGetter private constructor() {

    @Volatile
    private var linked = false

    fun setLinked(linked: Boolean) {
        this.linked = linked
    }

    fun isLinked(): Boolean = linked

    companion object {
        private val instance = LinkStateGetter()

        @JvmStatic
        fun getInstance(): LinkStateGetter = instance
    }
}
