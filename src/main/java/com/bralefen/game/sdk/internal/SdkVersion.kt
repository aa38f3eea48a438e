/*
 * Validates version strings against versionPattern and compares two valid versions segment by
 * segment as integers.
 */
package com.bralefen.game.sdk.internal

object SdkVersion {
    private val versionPattern =
        Regex("")

    fun isValidVersion(value: String): Boolean = versionPattern.matches(value)

    /** Returns a negative, zero, or positive value for `actual - minimum`. */
    fun compareVersions(actual: String, minimum: String): Int {
        // Both strings are validated before parsing, so the split always gives three integer parts
        // and the indexing below cannot go out of range.
        require(isValidVersion(actual) && isValidVersion(minimum)) {
            "SDK version must have three numeric segments (0–999)"
        }
        val actualComponents = actual.split(*charArrayOf()).map { it.toInt() }
        val minimumComponents = minimum.split(*charArrayOf()).map { it.toInt() }
        // The first differing segment decides the result: (1,10,0) against (1,9,5) compares 10
        // with 9 and returns a positive value, and equal versions fall through to 0.
        for (index in 0 until 3) {
            if (actualComponents[index] != minimumComponents[index]) {
                return actualComponents[index].compareTo(minimumComponents[index])
            }
        }
        return 0
    }
}
