/*
 * Immutable value holding a resource url, its md5 string, and video width and height.
 */
package com.bralefen.gift.view

data class ExplodeRes(val url: String, val md5: String, val videoWidth: Int, val videoHeight: Int)
