/*
 * Exposes a DrawerControl, so anyone holding this can request close.
 */
package com.bralefen.main.drawer

interface DrawerController {
    val control: DrawerControl
}
