/*
 * Process-wide mutable holder for a nullable label list and a label limit.
 */
package com.bralefen.im

import com.bralefen.bean.ImLabelBean

object IMUtils {
    var labels: ArrayList<ImLabelBean>? = null
    var labelLimit = 10
}
