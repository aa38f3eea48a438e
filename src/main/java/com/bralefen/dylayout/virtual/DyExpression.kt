package com.bralefen.dylayout.virtual

import org.json.JSONArray
import org.json.JSONObject

/**
 * A data binding of one prop: [src] is a template in which `${key}` (or `${key:default}`) stands
 * for a data value; an expression without a placeholder names its data key whole.
 */
class DyExpression(val prop: String, val src: String) {
    private val keys = ArrayList<String>()
    private val defaults = HashMap<String, String>()
    var value: String? = null
        private set
    var bindingKey: String = ""
        private set
    var bindingValue: String = ""
        private set

    fun parse(): DyExpression {
        keys.clear()
        PLACEHOLDER.findAll(src).forEach { m ->
            val body = m.groupValues[1]
            val key = body.substringBefore(':').trim()
            keys.add(key)
            if (body.contains(':')) defaults[key] = body.substringAfter(':')
        }
        if (keys.isEmpty()) keys.add(src.trim())
        bindingKey = keys.first()
        bindingValue = defaults[bindingKey] ?: ""
        return this
    }

    fun dependsOn(key: String): Boolean = keys.contains(key)

    /**
     * The room sync values this binding reads: a key "sync.NAME" (or "sync.NAME@ID_NAME") reads sync
     * key NAME under the room id named ID_NAME ("liveid" by default); each NAME with its id name.
     */
    fun vars(): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        keys.filter { it.startsWith("sync.") }.forEach { key ->
            val body = key.removePrefix("sync.").substringBefore('.')
            val name = body.substringBefore('@')
            if (name.isNotEmpty()) result[name] = body.substringAfter('@', "liveid")
        }
        return result
    }

    fun evaluate(data: JSONObject?): String? {
        value = if (!PLACEHOLDER.containsMatchIn(src)) {
            lookup(data, keys.first())
        } else {
            PLACEHOLDER.replace(src) { m ->
                lookup(data, m.groupValues[1].substringBefore(':').trim()) ?: ""
            }
        }
        return value
    }

    /**
     * A key of the data, else a path into it: "sync.NAME@ID_NAME.a.0" reads the room's sync value
     * NAME as the room gives it ({"sync": {NAME: ...}}), then its "a", then that list's first item.
     */
    private fun lookup(data: JSONObject?, key: String): String? {
        var value: Any? = data
        key.split('.').forEach { part ->
            value = (value as? JSONObject)?.opt(part.substringBefore('@')) ?: (value as? JSONArray)?.opt(part.toIntOrNull() ?: -1)
        }
        // The path first: the key itself holds the binding's default (DyDataManager.addBinding).
        value?.takeIf { it != JSONObject.NULL }?.let { return it.toString() }
        return data?.takeIf { it.has(key) && !it.isNull(key) }?.opt(key)?.toString() ?: defaults[key]
    }

    companion object {
        private val PLACEHOLDER = Regex("\\$\\{([^}]*)\\}")
    }
}
