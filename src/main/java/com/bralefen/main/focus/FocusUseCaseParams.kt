/*
 * Holds the data source and offset for FocusUseCase and compares by both fields.
 */
package com.bralefen.main.focus

class FocusUseCaseParams(val dataSource: String?, val offset: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FocusUseCaseParams) return false

        if (dataSource != other.dataSource) return false
        if (offset != other.offset) return false

        return true
    }

    override fun hashCode(): Int {
        // A null dataSource counts as 0, so the hash is 31 times the dataSource hash plus the
        // offset hash.
        var result = dataSource?.hashCode() ?: 0
        result = 31 * result + offset.hashCode()
        return result
    }

    override fun toString(): String {
        // The label prints dataSource as data_source.
        return "FocusUseCaseParams(data_source=$dataSource, offset=$offset)"
    }
}
