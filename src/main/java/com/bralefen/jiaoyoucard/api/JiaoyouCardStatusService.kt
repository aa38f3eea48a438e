package com.bralefen.jiaoyoucard.api

import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshot

interface JiaoyouCardStatusService {
    val snapshot: JiaoyouCardSnapshot

    /**
     * Reads snapshot on each access unless an implementation overrides it.
     */
    val isMember: Boolean
        get() = snapshot.isMember

    /** The card status that reports carry: 1 for a member, 0 otherwise. */
    fun getStatus(): Int = if (isMember) 1 else 0
}
