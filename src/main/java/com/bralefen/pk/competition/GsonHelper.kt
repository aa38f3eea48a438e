/*
 * Builds one shared Gson instance on first access that routes values declared as AbstractRankInfo
 * through AbstractRankInfoAdapter.
 */
package com.bralefen.pk.competition

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHelper {
    val gson: Gson

    init {
        val builder = GsonBuilder()
        builder.registerTypeAdapter(AbstractRankInfo::class.java, AbstractRankInfoAdapter)
        gson = builder.create()
    }
}
