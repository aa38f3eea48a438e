package com.bralefen.bar

/**
 * Whether the bar user is busy on another page of the bar (the secret page that the settings open);
 * set when such a page opens.
 */
object BusyState {
    @Volatile
    var busy: Boolean = false
}
