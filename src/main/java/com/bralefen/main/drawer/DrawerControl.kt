/*
 * Abstracts a single close action; implementers decide what closing means.
 */
package com.bralefen.main.drawer

interface DrawerControl {
    fun close()
}
