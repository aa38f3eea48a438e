/*
 * Wraps a nullable list of collection entries, which stays null when nothing is supplied.
 */
package com.bralefen.dynamicpublish.bean

import com.lidroid.xutils.BaseBean

class DynamicCollectionsResultBean : BaseBean() {
    var list: ArrayList<DynamicCollectionBean>? = null
}
