/*
 * Records a nullable success flag and an optional UploadError, nested in JSON through Gson. For
 * the error field, equals and hashCode delegate to UploadError, so two results match only when the
 * flag and the full error contents both match.
 */
package com.bralefen.storage.models

import com.google.gson.annotations.SerializedName

class UploadResultV2(
    @SerializedName("success")
    private val success: Boolean? = null,
    @SerializedName("error")
    private val error: UploadError? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UploadResultV2) return false
        val that = other
        if (if (this.success != null) this.success != that.success else that.success != null) return false
        return if (if (this.error != null) this.error != that.error else that.error != null) false else true
    }

    override fun hashCode(): Int {
        var result = if (this.success == null) 0 else this.success.hashCode()
        result = 31 * result + if (this.error == null) 0 else this.error.hashCode()
        return result
    }

    override fun toString(): String {
        return "UploadResultV2(success=" + this.success + ", error=" + this.error + ")"
    }
}
