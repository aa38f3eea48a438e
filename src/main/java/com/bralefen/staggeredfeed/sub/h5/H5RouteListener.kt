package com.bralefen.staggeredfeed.sub.h5

import com.bralefen.guard.model.H5RouteBean

/**
 * Told when an H5 page of a tabbed panel asks to go to another page or tab.
 */
interface H5RouteListener {
    fun onRoute(bean: H5RouteBean)
}
