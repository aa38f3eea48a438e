package com.bralefen.guard.model

import com.lidroid.xutils.BaseBean

/**
 * The answer of the guardian info request for one host: the user who holds the host's guard seat,
 * or none while the seat is free.
 */
class GuardData : BaseBean() {
    var guard: OccupiedUserBean? = null
}
