package com.bralefen.picturecreate.util

/**
 * Hands data too large for an Intent's extras from one screen to the next within the process:
 * the sender puts it under a key before starting the screen, and the screen takes it out once.
 */
object FuckTransactionTooLargeExceptionUtils {
    private val data = HashMap<String, Any?>()

    @JvmStatic
    @Synchronized
    fun putData(key: String, value: Any?) {
        data[key] = value
    }

    /** The data put under [key], removed with this call; null when there is none. */
    @JvmStatic
    @Synchronized
    fun getData(key: String): Any? = data.remove(key)
}
