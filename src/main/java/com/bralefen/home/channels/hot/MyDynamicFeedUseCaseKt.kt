/*
 * Maps caller params to service params and sends an empty uid when uid is null.
 */
package com.bralefen.home.channels.hot

fun MyDynamicFeedParams.toServiceParams(): MyDynamicFeedServiceParams {
    return MyDynamicFeedServiceParams(this.num, this.offset, this.uid ?: "")
}
