/*
 * Supplies the headers that RequestDecorator sets on each request it decorates.
 */
package com.bralefen.core.network

fun interface DefaultHeaderProvider {
    fun getHeaders(): Map<String, String>
}
