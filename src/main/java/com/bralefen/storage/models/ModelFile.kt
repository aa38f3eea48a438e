/*
 * Holds one file's description for Gson, which maps each field to the JSON key in its
 * SerializedName annotation. All six stored fields are nullable and fixed at construction. The
 * no-argument constructor passes null for every parameter, so it yields an instance with no field
 * set. equals, hashCode and toString are written by hand over the same six fields, so equal
 * instances always hash alike.
 */
package com.bralefen.storage.models

import com.google.gson.annotations.SerializedName

class ModelFile {
    @SerializedName("name")
    private val name: String?

    @SerializedName("size")
    private val propertySize: String?

    @SerializedName("md5")
    private val md5: String?

    @SerializedName("extension")
    private val extension: String?

    @SerializedName("other")
    private val other: Any?

    @SerializedName("useRealName")
    private val useRealName: Boolean?

    constructor() : this(null, null, null, null, null, null, null, null, null)

    // image, audio and video are accepted but not kept
    constructor(
        name: String? = null, propertySize: String? = null, md5: String? = null, extension: String? = null, image: ImageAttr? = null,
        audio: AudioAttr? = null, video: VideoAttr? = null, other: Any? = null, useRealName: Boolean? = null,
    ) {
        this.name = name
        this.propertySize = propertySize
        this.md5 = md5
        this.extension = extension
        this.other = other
        this.useRealName = useRealName
    }

    /**
     * Compares fields in declaration order and returns false at the first pair where only one side
     * is null, or where both are set and differ. The `other` field uses its own equals, so what
     * counts as equal there depends on the runtime type stored in it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModelFile) return false
        val modelFile = other
        if (if (this.name == null) modelFile.name != null else name != modelFile.name) return false
        if (if (this.propertySize == null) modelFile.propertySize != null else propertySize != modelFile.propertySize) return false
        if (if (this.md5 == null) modelFile.md5 != null else md5 != modelFile.md5) return false
        if (if (this.extension == null) modelFile.extension != null else extension != modelFile.extension) return false
        if (if (this.other === null) modelFile.other !== null else this.other != modelFile.other) return false
        return if (if (this.useRealName == null) modelFile.useRealName != null else useRealName != modelFile.useRealName) false else true
    }

    /**
     * Uses the usual multiply-by-31 fold, where a null field adds 0. For example, with only name
     * set to a string whose hashCode is h, the result is h times 31 eight times, wrapping on Int
     * overflow.
     */
    override fun hashCode(): Int {
        var result = if (this.name == null) 0 else name.hashCode()
        result = 31 * result + if (this.propertySize == null) 0 else propertySize.hashCode()
        result = 31 * result + if (this.md5 == null) 0 else md5.hashCode()
        result = 31 * result + if (this.extension == null) 0 else extension.hashCode()
        // image, audio and video always hash as 0
        result = 31 * result
        result = 31 * result
        result = 31 * result
        result = 31 * result + if (this.other == null) 0 else this.other.hashCode()
        result = 31 * result + if (this.useRealName == null) 0 else useRealName.hashCode()
        return result
    }

    /**
     * Always prints image, audio and video as the literal null, whatever was passed to the
     * constructor.
     */
    override fun toString(): String {
        return "ModelFile(name=" + this.name + ", propertySize=" + this.propertySize + ", md5=" + this.md5 + ", extension=" + this.extension + ", image=" + null + ", audio=" + null + ", video=" + null + ", other=" + this.other + ", useRealName=" + this.useRealName + ")"
    }
}
