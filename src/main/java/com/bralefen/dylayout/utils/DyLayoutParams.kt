package com.bralefen.dylayout.utils

import org.json.JSONObject

/** Layout params that only extend the room's current layout: they carry an "extends" object. */
fun JSONObject.isDyExtends(): Boolean = optJSONObject("extends") != null
