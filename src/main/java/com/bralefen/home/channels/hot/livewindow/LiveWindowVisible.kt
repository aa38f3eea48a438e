/*
 * Process-wide Boolean LiveData singleton with no members of its own.
 */
package com.bralefen.home.channels.hot.livewindow

import androidx.lifecycle.MutableLiveData

object LiveWindowVisible : MutableLiveData <Boolean> (){
}
