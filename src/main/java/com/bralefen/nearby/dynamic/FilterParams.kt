package com.bralefen.nearby.dynamic

import com.bralefen.nearby.FilterParam

/** Puts the nearby filter into a request's parameters, under the keys the nearby people list sends. */
fun applyFilterParams(filterParam: FilterParam, map: MutableMap<String, String>) {
    map["gender"] = filterParam.gender.toString()
    map["status"] = filterParam.status.toString()
}
