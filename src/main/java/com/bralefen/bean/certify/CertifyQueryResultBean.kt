/*
 * Gson maps isadult and iscert here; absent keys leave the defaults true and false.
 */
package com.bralefen.bean.certify

import com.google.gson.annotations.SerializedName
import com.lidroid.xutils.BaseBean

class CertifyQueryResultBean : BaseBean() {
    @SerializedName("isadult")
    var isAdult = true
    @SerializedName("iscert")
    var isCert = false
}
