/*
 * Immutable record of one fans-group task, with cnum, a total, a status, a title, a picture URL
 * and a type string.
 */
package com.bralefen.pk.competition

data class BattleFansGroupTask constructor(val cnum: Long,
                                           val picurl:String,
                                           val status:Int,
                                           val title: String,
                                           val total: Long,
                                           val type: String
)
