/*
 * Lets the hosting screen react to person clicks and closing.
 */
package com.bralefen.giftnew.manager.center.backpack.search

import com.bralefen.bean.AuchorBean

interface CallBack {
    fun onPersonClick(person: AuchorBean)
    fun onBackPressed()
}
