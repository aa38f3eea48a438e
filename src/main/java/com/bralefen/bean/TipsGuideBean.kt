/*
 * Holds a list of guide tips, each carrying its text, a uid and a text type.
 */
package com.bralefen.bean

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class TipsGuideBean : BaseBean() {
    var list: ArrayList<TipsGuideInfoBean>? = null

    class TipsGuideInfoBean : BaseBean() {
        var text: String = ""
        var uid: String = ""
        var text_type: String = ""
    }
}
