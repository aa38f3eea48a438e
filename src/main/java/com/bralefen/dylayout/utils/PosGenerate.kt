package com.bralefen.dylayout.utils

import java.util.concurrent.atomic.AtomicInteger

/**
 * Positions counted up from 0: each call to [nextPosition] gives the next one. With [concurrent] the count
 * may be taken from several threads at once (the proom manager keeps its user indices in
 * concurrent maps).
 */
class PosGenerate private constructor(private val concurrent: Boolean) : IPosGenerate {

    private val atomicNext = AtomicInteger(0)
    private var next = 0

    override fun nextPosition(): Int {
        return if (concurrent) atomicNext.getAndIncrement() else next++
    }

    companion object {
        @JvmStatic
        fun create(concurrent: Boolean): IPosGenerate = PosGenerate(concurrent)
    }
}
