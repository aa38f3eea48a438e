/*
 * Supplies the OkHttp call factory that decorated requests are passed to.
 */
package com.bralefen.core.network

import okhttp3.Call

interface BaseCallFactoryProvider {
    val callFactory: Call.Factory
}
