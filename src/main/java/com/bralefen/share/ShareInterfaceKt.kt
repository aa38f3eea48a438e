/*
 * Holds one global, nullable ShareInterface, which Java reaches through static accessors on
 * ShareInterfaceKt.
 */
@file:JvmName("ShareInterfaceKt")

package com.bralefen.share

var instance: ShareInterface? = null
