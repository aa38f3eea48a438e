package com.bralefen.core.network

/**
 * API 业务域，用于把不同服务映射到不同 base URL。
 */
enum class ApiDomain {
    /**
     * Each domain is paired with an ApiScheme in ApiBase before URL resolution.
     */
    Passport,
    Live,
    Payment,
    Message,
    Activity,
    Club,
    DataCenter,
    Storage,
}
