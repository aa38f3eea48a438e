package com.bralefen.nearby.live

class Counter(var count: Int) {
    /** Returns the value before decrementing. */
    fun decrement() = count--

    fun isZero() = count == 0

    /**
     * Returns true only when this decrement lands on zero, e.g. 1 to 0.
     */
    fun decrementAndCheckZero(): Boolean {
        decrement()
        return isZero()
    }
}
