package com.bralefen.kotlin

/** A request without parameters (for the ParamsAny-bound services: ClubService and its kin). */
object NoParam : ParamsAny()

/** A request without parameters. */
object NoParam2 : Params()
