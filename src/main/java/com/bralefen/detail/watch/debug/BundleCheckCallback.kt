/*
 * Debug lifecycle callback that measures each fragment's saved-state Bundle by writing it into a
 * Parcel and logs the byte size, flagging sizes above 50,000 bytes.
 */
package com.bralefen.detail.watch.debug

import android.os.Bundle
import android.os.Parcel
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.engine.logfile.LogManager

class BundleCheckCallback : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) {
        try {
            val parcel = Parcel.obtain()
            // Writing into a Parcel is what yields a byte count; the parcel is recycled as soon as
            // dataSize is read.
            outState.writeToParcel(parcel, 0)
            val size = parcel.dataSize()
            parcel.recycle()

            if (size > 50_000) { // 50KB
                LogManager.getInstance()
                    .log("Bundle_cxy", "Fragment=" + f.javaClass.simpleName + " saved state too large: " + size + " bytes")
            } else {
                LogManager.getInstance()
                    .log("Bundle_cxy", "Fragment=" + f.javaClass.simpleName + " saved state size=" + size)
            }
        } catch (e: Exception) {
            // Failures while parcelling are only printed, so state saving carries on.
            e.printStackTrace()
        }
    }
}
