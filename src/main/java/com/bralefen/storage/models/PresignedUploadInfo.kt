/*
 * Holds the fields of a presigned upload description, with Gson mapping each one to its JSON key.
 * Every field is nullable and defaults to null, and all but expiresAt can be read from outside.
 * equals, hashCode and toString cover all six fields, including the private expiresAt, so two
 * instances with different expiries are never equal.
 */
package com.bralefen.storage.models

import com.google.gson.annotations.SerializedName

class PresignedUploadInfo(
    @SerializedName("presignedUrl")
    val presignedUrl: String? = null,
    @SerializedName("method")
    val method: String? = null,
    @SerializedName("headers")
    val headers: Map<String, String>? = null,
    @SerializedName("expiresAt")
    private val expiresAt: String? = null,
    @SerializedName("url")
    val url: String? = null,
    @SerializedName("payload")
    val payload: String? = null
) {
    /**
     * Instances are equal only when each field pair is either both null or equal by its own
     * equals. headers compares as a Map, so two maps with the same entries match whatever their
     * iteration order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PresignedUploadInfo) return false
        val that = other
        if (if (this.presignedUrl != null) this.presignedUrl != that.presignedUrl else that.presignedUrl != null) return false
        if (if (this.method != null) this.method != that.method else that.method != null) return false
        if (if (this.headers != null) this.headers != that.headers else that.headers != null) return false
        if (if (this.expiresAt != null) this.expiresAt != that.expiresAt else that.expiresAt != null) return false
        if (if (this.url != null) this.url != that.url else that.url != null) return false
        return if (if (this.payload != null) this.payload != that.payload else that.payload != null) false else true
    }

    /**
     * Follows the same field order as equals, so equal instances hash alike. By the Map contract,
     * headers hashes as the sum of its entry hashes, and that sum does not depend on order.
     */
    override fun hashCode(): Int {
        var result = if (this.presignedUrl == null) 0 else this.presignedUrl.hashCode()
        result = 31 * result + if (this.method == null) 0 else this.method.hashCode()
        result = 31 * result + if (this.headers == null) 0 else this.headers.hashCode()
        result = 31 * result + if (this.expiresAt == null) 0 else this.expiresAt.hashCode()
        result = 31 * result + if (this.url == null) 0 else this.url.hashCode()
        result = 31 * result + if (this.payload == null) 0 else this.payload.hashCode()
        return result
    }

    /**
     * Writes out headers and payload in full, along with every other field.
     */
    override fun toString(): String {
        return "PresignedUploadInfo(presignedUrl=" + this.presignedUrl + ", method=" + this.method + ", headers=" + this.headers + ", expiresAt=" + this.expiresAt + ", url=" + this.url + ", payload=" + this.payload + ")"
    }
}
