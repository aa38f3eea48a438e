/*
 * Supplies a list of common query parameters as a read-only property.
 */
package com.bralefen.core.network

interface CommonQueryParameterProvider {
    val queryParameters: List<QueryParameter>
}
