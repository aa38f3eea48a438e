/*
 * BaseBean subclass with mutable id and freq fields, both starting at 0.
 */
package com.bralefen.bean.feed

import com.lidroid.xutils.BaseBean

class MobileCheckGetCodeBean : BaseBean() {
    var id: Int = 0
    var freq: Int = 0
}
