package com.bralefen.mvp

/** Makes the object that a screen's injection helper hands out (a service, use case, presenter). */
fun interface Factory<T> {
    fun get(): T
}
