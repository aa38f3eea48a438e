package com.bralefen.mvp

import com.bralefen.kotlin.GetService

/** Makes the service that fetches an [R] for parameters [P]. */
interface GetServiceFactory<P, R> {
    fun get(): GetService<P, R>
}
