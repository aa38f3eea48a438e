/*
 * Callback contract that hands a caller the PAGView once it has been added.
 */
package com.bralefen.pag

import org.libpag.PAGView

interface PagListener {
    fun onPagViewAdded(myPAGView: PAGView)
}
