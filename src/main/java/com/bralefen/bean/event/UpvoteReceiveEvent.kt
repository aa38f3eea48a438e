/*
 * Event holding two nullable ints, each set to -1 when the caller omits it.
 */
package com.bralefen.bean.event

class UpvoteReceiveEvent(val resource: Int? = -1, val randomNum: Int? = -1)
