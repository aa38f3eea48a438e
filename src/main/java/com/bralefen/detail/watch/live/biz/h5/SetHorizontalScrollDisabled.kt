/*
 * Passes the horizontal-scroll-disabled flag to the fragment listener on the caller's thread.
 */
package com.bralefen.detail.watch.live.biz.h5

internal fun setHorizontalScrollDisabled(fragment: H5PluginFragment, disabled: Boolean) {
    fragment.listener?.onHorizontalScrollDisabled(disabled)
}
