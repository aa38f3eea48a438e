package com.bralefen.dylayout.virtual

import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/** Holds a layout's data and tells the bound views when a key changes. */
class DyDataManager {
    val data = JSONObject()
    private val observers = CopyOnWriteArrayList<DyDataObserver>()

    /** A bound key starts with its default value unless the data holds it already. */
    fun addBinding(key: String, value: String) {
        if (key.isNotEmpty() && !data.has(key)) {
            data.put(key, value)
        }
    }

    fun addObserver(observer: DyDataObserver) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    fun removeObserver(observer: DyDataObserver) {
        observers.remove(observer)
    }

    fun put(key: String, value: Any?) {
        data.put(key, value)
        observers.forEach { it.onKeyChanged(key) }
    }

    fun putAll(json: JSONObject) {
        json.keys().forEach { data.put(it, json.opt(it)) }
        observers.forEach { it.onDataChanged() }
    }
}
