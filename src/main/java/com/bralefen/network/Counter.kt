/*
 * Counts down an integer; decrementAndIsZero is true only when it lands exactly on zero, so 1
 * gives true and 0 gives false.
 */
package com.bralefen.network

class Counter(var count: Int) {
    fun getAndDecrement(): Int = count--
    fun isZero(): Boolean = count == 0
    fun decrementAndIsZero(): Boolean {
        getAndDecrement()
        return isZero()
    }
}
