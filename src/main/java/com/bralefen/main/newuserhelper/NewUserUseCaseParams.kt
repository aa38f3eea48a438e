/*
 * Carries the tag names, offset and page size for new-user feed paging.
 */
package com.bralefen.main.newuserhelper

data class NewUserUseCaseParams(
    val name: String,
    val tagApi: String,
    var offset: Int = 0,
    val num: Int = 30
)
