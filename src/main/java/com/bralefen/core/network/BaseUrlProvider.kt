/*
 * Maps an ApiBase, meaning a domain plus a scheme, to a concrete OkHttp base URL.
 */
package com.bralefen.core.network

import okhttp3.HttpUrl

interface BaseUrlProvider {
    fun resolveBaseUrl(base: ApiBase): HttpUrl
}
