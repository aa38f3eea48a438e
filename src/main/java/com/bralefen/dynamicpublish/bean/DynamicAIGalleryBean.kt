/*
 * Holds an AI gallery switch as an integer flag and a nullable click scheme string.
 */
package com.bralefen.dynamicpublish.bean

import com.lidroid.xutils.BaseBean

class DynamicAIGalleryBean:BaseBean(){
    var open:Int = 0
    var click_scheme:String? = null
}
