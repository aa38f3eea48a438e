/*
 * Wraps a nullable list of shortcut beans, null until filled.
 */
package com.bralefen.main.view.bean

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class MainFloatProomShortcutsResultBean: BaseBean() {
    var list:  ArrayList<MainFloatProomShortcutBean>? = null
}
