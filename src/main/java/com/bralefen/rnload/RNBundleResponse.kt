/*
 * Response model extending BaseBean with two nullable RNBundleItem lists: bundles to download and
 * bundles to update.
 */
package com.bralefen.rnload

import androidx.annotation.Keep
import com.lidroid.xutils.BaseBean

@Keep
class RNBundleResponse : BaseBean() {
    /**
     * 需要下载的新version Bundle
     */
    var newBundles:List<RNBundleItem>? = null

    /**
     * 需要更新的version Bundle
     */
    var updateBundles: List<RNBundleItem>? = null
}
