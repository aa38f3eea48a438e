/*
 * Combines a request id and a result into one Gson-serialized body, where the result nests
 * UploadResultV2 and, through it, UploadError. Both fields are private and nullable. Equality and
 * hashing use the nested classes' own equals and hashCode, so two requests match only when their
 * whole result trees match.
 */
package com.bralefen.storage.models

import com.google.gson.annotations.SerializedName

class ReportUploadStatusV2Request(
    @SerializedName("requestId")
    private val requestId: String? = null,
    @SerializedName("result")
    private val result: UploadResultV2? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportUploadStatusV2Request) return false
        val that = other
        if (if (this.requestId != null) this.requestId != that.requestId else that.requestId != null) return false
        return if (if (this.result != null) this.result != that.result else that.result != null) false else true
    }

    override fun hashCode(): Int {
        var result = if (this.requestId == null) 0 else this.requestId.hashCode()
        result = 31 * result + if (this.result == null) 0 else this.result.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReportUploadStatusV2Request(requestId=" + this.requestId + ", result=" + this.result + ")"
    }
}
