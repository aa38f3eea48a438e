package com.bralefen.kotlin

/**
 * String request parameters: subclasses fill [map] (also reachable as [params]) in their init
 * blocks, and the request layer sends each entry.
 */
open class Params {
    val map: HashMap<String, String> = HashMap()

    val params: HashMap<String, String>
        get() = map

    fun paramMap(): HashMap<String, String> = map
}

/** Parameters of any type (numbers, lists, strings), for requests that post JSON-like values. */
open class ParamsAny {
    val paramsMap: HashMap<String, Any> = HashMap()

    fun a(): HashMap<String, Any> = paramsMap
}

/** A request without parameters. */
object NoParam : Params()

/** A request without parameters. */
object NoParam2 : Params()
