package com.bralefen.live.dance

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.Closeable

/** The holder acquires the model once, tells its listeners, and gives the lease back on close. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DanceRecognitionSessionModelLeaseHolderTest {

    @Test
    fun acquiredModelReachesListenersAndIsReleasedOnClose() {
        var leaseClosed = false
        val lease = Closeable { leaseClosed = true }
        val holder = DanceRecognitionSessionModelLeaseHolder(
            { DanceRecognitionAcquiredModel(lease, "1.0", "/models/dance/") },
            { it.run() },
            { it.run() },
            false
        )
        val seen = mutableListOf<DanceRecognitionSessionModelSnapshot>()
        holder.addListener(object : DanceRecognitionSessionModelListener {
            override fun onSnapshotChanged(snapshot: DanceRecognitionSessionModelSnapshot) {
                seen += snapshot
            }
        })

        holder.requestAcquire()

        assertEquals(DanceRecognitionSessionModelState.READY, seen.last().state)
        assertEquals("/models/dance/", seen.last().rootDirectory)
        holder.close()
        assertTrue(leaseClosed)
    }
}
