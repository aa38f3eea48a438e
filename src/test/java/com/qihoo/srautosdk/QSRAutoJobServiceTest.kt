package com.qihoo.srautosdk

import android.app.Application
import android.app.job.JobScheduler
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bralefen.base.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The recognition job runs 3 s to 10 min after it is scheduled, starts the SDK service and schedules itself again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QSRAutoJobServiceTest {

    @Before
    fun initApplication() = BaseApplication.init(RuntimeEnvironment.getApplication())

    @Test
    fun scheduledJobStartsTheServiceAndSchedulesItselfAgain() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        QSRAutoJobService.scheduleJob(app)
        QSRAutoJobService.scheduleJob(app)
        val job = scheduler.allPendingJobs.single()
        assertEquals(0, job.id)
        assertEquals(3000L, job.minLatencyMillis)
        assertEquals(600_000L, job.maxExecutionDelayMillis)
        assertEquals(QSRAutoJobService::class.java.name, job.service.className)

        scheduler.cancelAll()
        val service = Robolectric.setupService(QSRAutoJobService::class.java)
        service.onStartJob(null)
        assertEquals(QSRAutoService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(0, scheduler.allPendingJobs.single().id)
    }
}
