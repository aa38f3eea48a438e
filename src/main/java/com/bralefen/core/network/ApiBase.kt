/*
 * Pairs an API domain with a request scheme, defaulting to HTTPS.
 */
package com.bralefen.core.network

data class ApiBase(
    val domain: ApiDomain,
    val scheme: ApiScheme = ApiScheme.Https,
)
