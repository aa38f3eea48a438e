/*
 * Pairs a value of any type with an end time and a status flag, and converts the wrapper to JSON
 * and back through JSONUtils.
 */
package com.bralefen.bean

import com.engine.utils.JSONUtils

/**
 * The constructor is private, so outside code builds instances through create.
 */
class TimeSensitiveData<T> private constructor(endTime: Long, data: T) {

    var endTime: Long = 0

    var data: T? = null

    /**
     * 0 正常   1 已放弃
     */
    var status = STATUS_NORMAL

    init {
        this.endTime = endTime
        this.data = data
    }


    companion object {
        const val STATUS_NORMAL = 0

        const val STATUS_ABANDONED = 1

        fun <T> create(endTime: Long, data: T): TimeSensitiveData<T> {
            return TimeSensitiveData(endTime, data)
        }

        /**
         * The class literal carries no type argument, so the parsed result is star-projected.
         */
        fun parse(json: String): TimeSensitiveData<*>? {
            return JSONUtils.fromJson(TimeSensitiveData::class.java, json)
        }
    }

    fun toJsonString(): String{
        return JSONUtils.toJson(this)
    }


}
