package com.bralefen.fansgroup.target

/** The title row of the target list: a text and the avatars of up to three helpers. */
data class FansGroupTargetTitle(val desc: String, val avatars: List<String>)
