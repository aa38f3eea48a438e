/*
 * Copies num, offset and uid unchanged into the service's parameter object.
 */
package com.bralefen.home.channels.hot

fun WorkFeedParams.toServiceParams() = WorkFeedServiceParams(
    num = num,
    offset = offset,
    uid = uid)
