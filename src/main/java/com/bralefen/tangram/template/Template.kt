/*
 * Holds a template's name and its raw bytes, with equality, hashing and text output based on the
 * array's contents rather than its identity, so two reads of the same file give equal Templates in
 * a set.
 */
package com.bralefen.tangram.template

class Template(val name: String, val data: ByteArray) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Template

        if (name != other.name) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + data.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "Template(name=$name, data=${data.contentToString()})"
    }
}
