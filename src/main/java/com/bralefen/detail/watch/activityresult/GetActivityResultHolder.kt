/*
 * Lets a component expose the ActivityResultHolder it uses for results.
 */
package com.bralefen.detail.watch.activityresult

interface GetActivityResultHolder {
    fun getResultHolder(): ActivityResultHolder
}
