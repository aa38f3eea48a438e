/*
 * Mutable BaseBean with three nullable strings, each starting empty rather than null.
 */
package com.bralefen.guard.model

import com.lidroid.xutils.BaseBean

class GuardLevelBean : BaseBean() {
    var guardLogo: String? = ""
    var guardName: String? = ""
    var guardGiftTray: String? = ""
}
