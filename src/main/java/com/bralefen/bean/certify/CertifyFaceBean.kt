/*
 * Carries the certify_id value that Gson reads from JSON; it stays null when the key is absent.
 */
package com.bralefen.bean.certify

import com.google.gson.annotations.SerializedName
import com.lidroid.xutils.BaseBean

class CertifyFaceBean : BaseBean() {
    @SerializedName("certify_id")
    var certifyId: String? = null
}
