/*
 * Holds a single string, uuld, in a class that @Keep shields from shrinking.
 */
package com.bralefen.main.back

import androidx.annotation.Keep

@Keep
class BackEvent(val uuld: String) {
}
