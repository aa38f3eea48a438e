/*
 * Plain mutable holder: a method string with one boolean, two int and one string value.
 */
package com.bralefen.detail.manager.ktvbean

class KtvToneBean {

    var method: String? = null

    var valueBoolean: Boolean = false

    var valueInt: Int = 0

    var valueInt2: Int = 0

    var valueString: String?= null
}
