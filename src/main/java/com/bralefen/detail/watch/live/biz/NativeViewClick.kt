/*
 * Holds a callback string and a key for a native view click.
 */
package com.bralefen.detail.watch.live.biz

class NativeViewClick(val callback: String, val key: String)
