/*
 * Supplies a new array of nulls with one slot for each flow it was given.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.Flow

internal class CombinedValuesFactory(private val flows: Array<Flow<*>>) : () -> Array<Any?> {
    override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
