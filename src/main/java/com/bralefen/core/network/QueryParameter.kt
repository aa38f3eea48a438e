/*
 * Holds a query name with a value that is appended without further encoding.
 */
package com.bralefen.core.network

data class QueryParameter(
    val name: String,
    val encodedValue: String
)
