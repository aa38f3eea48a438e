/*
 * Holds a customization method that takes an ImageView and does nothing with it.
 */
package com.bralefen.user

import android.widget.ImageView

/**
 * hook LoginAndRegisterActivity扩展/定制方法
 */
class LoginAndRegisterActivityHook {
    fun setupImageView(imageView: ImageView) {

    }
}
