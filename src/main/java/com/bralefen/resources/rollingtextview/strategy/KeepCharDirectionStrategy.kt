package com.bralefen.resources.rollingtextview.strategy

/** Rolls changed characters in [direction]; the characters of [keep] never roll. */
class KeepCharDirectionStrategy(val direction: Direction, val keep: List<Char>)
