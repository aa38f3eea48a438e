package com.bralefen.network

/**
 * is [String] -> not empty
 * else true
 */
fun isNotEmptyValue(value: Any): Boolean = !(value is String && value.isEmpty())
