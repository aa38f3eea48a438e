package com.bralefen.nearby.filter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The [NearbyContext] that a nearby screen and its pages share: the people filter and whether the
 * location may be read. Pages observe [nearbyContextData] and reload when it changes; a context
 * equal to the current one is not posted again.
 */
class SharedFilterViewModel : ViewModel() {

    private val contextData = MutableLiveData<NearbyContext>()

    val nearbyContextData: LiveData<NearbyContext>
        get() = contextData

    /** Sets the first context; once one is set this does nothing. */
    fun initNearbyContext(nearbyContext: NearbyContext) {
        if (contextData.value == null) {
            contextData.value = nearbyContext
        }
    }

    fun updateNearbyContext(nearbyContext: NearbyContext) {
        if (contextData.value != nearbyContext) {
            contextData.value = nearbyContext
        }
    }

    /** Keeps the filter and changes only whether the location may be read. */
    fun updateLocationPermission(granted: Boolean) {
        val current = contextData.value ?: return
        updateNearbyContext(current.copy(locationGranted = granted))
    }
}
