package com.bralefen.standin

/** Reflective field writes shared by the tests that sign the group-chat kit in. */
object TestFields {

    /** Sets the field name, declared by type, on target (null for a static field). */
    @JvmStatic
    fun set(type: Class<*>, target: Any?, name: String, value: Any?) {
        type.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
    }
}
