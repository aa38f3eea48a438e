/*
 * Request schemes for an ApiBase; HTTPS is ApiBase's default.
 */
package com.bralefen.core.network

/**
 * 请求协议。
 */
enum class ApiScheme {
    Http,
    Https,
}
