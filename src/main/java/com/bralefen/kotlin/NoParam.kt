package com.bralefen.kotlin

/** A request without parameters. */
object NoParam : Params()

/** A request without parameters. */
object NoParam2 : Params()
