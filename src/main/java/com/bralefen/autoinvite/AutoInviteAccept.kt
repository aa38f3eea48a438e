/*
 * Binds AcceptParams to the AutoInvite/accept URL on host HttpConstant.c, with Unit as result
 * type.
 */
package com.bralefen.autoinvite

import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object AutoInviteAccept : LiveServiceNetX<Unit, AcceptParams>(
    "https://${HttpConstant.c}/AutoInvite/accept",
    {},
    Unit::class.java
)
