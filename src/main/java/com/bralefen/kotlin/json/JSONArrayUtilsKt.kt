/*
 * Exposes a JSONArray's elements lazily as a sequence or iterator, with each element cast
 * unchecked to T.
 */
package com.bralefen.kotlin.json

import org.json.JSONArray

@Suppress("UNCHECKED_CAST")
public fun <T> JSONArray.asSequence(): Sequence<T> = (0 until length()).asSequence().map { get(it) as T }

public fun <T> JSONArray.asIterator(): Iterator<T> = asSequence<T>().iterator()
