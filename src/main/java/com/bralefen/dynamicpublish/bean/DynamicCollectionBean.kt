/*
 * Holds one collection's identifier and display name, both nullable until filled.
 */
package com.bralefen.dynamicpublish.bean

import com.lidroid.xutils.BaseBean

class DynamicCollectionBean :BaseBean(){
    var collection_id: String? = null
    var collection_name: String? = null
}
