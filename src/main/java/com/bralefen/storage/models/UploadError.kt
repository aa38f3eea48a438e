/*
 * Describes an upload error as a numeric status, a code, a description and a map of extra string
 * values, each mapped by Gson to its JSON key. All fields are private and default to null, so
 * outside the class they are reached only through Gson, equals, hashCode and toString.
 */
package com.bralefen.storage.models

import com.google.gson.annotations.SerializedName

class UploadError(
    @SerializedName("status")
    private val status: Int? = null,
    @SerializedName("code")
    private val code: String? = null,
    @SerializedName("desc")
    private val desc: String? = null,
    @SerializedName("extra")
    private val extra: Map<String, String>? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UploadError) return false
        val that = other
        if (if (this.status != null) this.status != that.status else that.status != null) return false
        if (if (this.code != null) this.code != that.code else that.code != null) return false
        if (if (this.desc != null) this.desc != that.desc else that.desc != null) return false
        // extra compares as a Map, so entry order does not affect equality.
        return if (if (this.extra != null) this.extra != that.extra else that.extra != null) false else true
    }

    override fun hashCode(): Int {
        // For a boxed Int, the hash is the int value itself. For status 404 with every other field
        // null, three folds by 31 give 404 × 29791 = 12,035,564.
        var result = if (this.status == null) 0 else this.status.hashCode()
        result = 31 * result + if (this.code == null) 0 else this.code.hashCode()
        result = 31 * result + if (this.desc == null) 0 else this.desc.hashCode()
        result = 31 * result + if (this.extra == null) 0 else this.extra.hashCode()
        return result
    }

    override fun toString(): String {
        return "UploadError(status=" + this.status + ", code=" + this.code + ", desc=" + this.desc + ", extra=" + this.extra + ")"
    }
}
